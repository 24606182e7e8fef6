/*
 * Checks a car in. It captures a plate photo, reading its text with a TFLite detector and text
 * recognition, plus an optional INE photo and video, speech-typed fields, an accessory checklist
 * and damage marks tapped on a 20 by 20 grid cut from a car drawing. Typing three or more plate
 * characters asks the server whether the plate is free, and the answer shows or hides the form.
 * Registering validates the fields, posts the car, then posts its accessories with the returned
 * id. The files then go to Firebase Storage or into a local queue for the subirFotos service, and
 * RegistroConcepto opens. Paths, names and selections are instance fields set when a capture
 * starts and read when the requests are built.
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
import android.widget.ListAdapter;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import mx.rendadex.techelkm.Conceptos.RegistroConcepto;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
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
 * The view references and the state of one check-in live in instance fields. The random name parts
 * and the date used for the damage image name are therefore fixed when the activity instance is
 * created, and they stay the same across retries within that instance.
 */
public class Recibir2<LoadingProgress> extends Menu {

    /**
     * Binds the views, attaches filters and listeners, loads the plate model and OpenCV, then
     * builds the damage grid and starts the client, fiscal regime and CFDI-use loads. Conf is
     * created partway through, before MostrarOpciones and the accessory branch read it. The radio
     * listener and the click handlers that read Conf only run after onCreate returns, so they see
     * it set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibir2);

        imageGrid = findViewById(R.id.imageGrid);
        // The car drawing is decoded once here. crearImageViews slices it into cells, and
        // createOriginalImage uses its width and height as the size of the rebuilt damage image,
        // so this must run before both.
        originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_golpes_autos);
        imageMapArray = new HashMap<>();

        visitas = findViewById(R.id.visitas);
        espacioTxtVisitas = findViewById(R.id.espacioTxtVisitas);
        linLayTxtVisitas = findViewById(R.id.linLayTxtVisitas);

        linLayImgGolpesAuto = findViewById(R.id.linLayImgGolpesAuto);
        linLayEspacioImgGolpesAuto = findViewById(R.id.linLayEspacioImgGolpesAuto);

        espacioTxtCliente = findViewById(R.id.espacioTxtCliente);
        linLayTxtCliente = findViewById(R.id.linLayTxtCliente);
        teclado = findViewById(R.id.teclado);

        linLayBtnFotoPlaca = findViewById(R.id.linLayBtnFotoPlaca);
        linLayEspacioFotoPlaca = findViewById(R.id.linLayEspacioFotoPlaca);

        linLayBtnFotoINE = findViewById(R.id.linLayBtnFotoINE);
        espacioine1 = findViewById(R.id.espacioine1);
        espacioine2 = findViewById(R.id.espacioine2);
        linLayViewfotoine = findViewById(R.id.linLayViewfotoine);
        imgView_fotoine = findViewById(R.id.imgView_fotoine);

        linLayTxtAudioConvertidoCliente = findViewById(R.id.linLayTxtAudioConvertidoCliente);

        pago1 = findViewById(R.id.pago1);
        // The payment row is hidden here and nothing in this class shows it again; Registrar sends
        // pago as "0" in every request.
        pago1.setVisibility(View.GONE);

        linLayTxtAudioConvertidoPlacas = findViewById(R.id.linLayTxtAudioConvertidoPlacas);
        linLayBotonCheck = findViewById(R.id.linLayBotonCheck);

        linLayTxtAudioConvertidoDescripcion = findViewById(R.id.linLayTxtAudioConvertidoDescripcion);
        linLayTxtAudioConvertidoTelefono = findViewById(R.id.linLayTxtAudioConvertidoTelefono);

        btnHisto = findViewById(R.id.btnHisto);

        btnMicrofonoPlacas = findViewById(R.id.btnMicrofonoPlacas);
        btnMicrofonoDescripcion = findViewById(R.id.btnMicrofonoDescripcion);
        btnMicrofonoTelefono = findViewById(R.id.btnMicrofonoTelefono);
        btnOcultarOpciones = findViewById(R.id.btnOcultarOpciones);
        btnMicrofonoCliente = findViewById(R.id.btnMicrofonoCliente);
        editTextCliente = findViewById(R.id.editTextCliente);
        textViewMasOpciones = findViewById(R.id.textViewMasOpciones);
        txtEntradaVoz = findViewById(R.id.editTextAudioEnTexto);
        // AllCaps also applies to text placed with setText, so speech results appended to this
        // field in onActivityResult end up in capitals.
        txtEntradaVoz.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        btnMicrofono = findViewById(R.id.btnMicrofono);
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

        // The kilometre field accepts digits and a decimal point. Registrar2 parses it with
        // Double.parseDouble and sends 0.0 when it is empty.
        km.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        linLayTabla = findViewById(R.id.linLayTabla);
        gridList = findViewById(R.id.gridList);
        linLayBtnOcultarOpciones2 = findViewById(R.id.linLayBtnOcultarOpciones2);
        espacioTxtHistorial1 = findViewById(R.id.espacioTxtHistorial1);
        espacioTxtHistorial2 = findViewById(R.id.espacioTxtHistorial2);
        btnOcultarOpciones2 = findViewById(R.id.btnOcultarOpciones2);
        textViewMasOpciones2 = findViewById(R.id.textViewMasOpciones2);

        // cliente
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

        // Client spinner; cargarSpinnerClientes fills it once listaClientes gets an answer, and
        // its selection becomes idC.
        combosclientes = findViewById(R.id.combotipo);

        //campos cliente
        // Spinner Régimen Fiscal y Uso de CFDI
        comboregimenfiscal = findViewById(R.id.comboregimenfiscal);
        combousodecfdi = findViewById(R.id.combousodecfdi);
        // Radio Menú
        radioGroup = findViewById(R.id.radioGroupTipoC);

        editTextNombreC = findViewById(R.id.editTextNombreC);
        editTextTelC = findViewById(R.id.editTextTelC);
        editTextRfcC = findViewById(R.id.editTextRfcC);
        editTextRsC = findViewById(R.id.editTextRsC);
        editTextcpC = findViewById(R.id.editTextcpC);

        // Botones de voz para campos de texto menu cliente
        btnMicrofonoNombreC = findViewById(R.id.btnMicrofonoNombreC);
        btnMicrofonoTelC = findViewById(R.id.btnMicrofonoTelC);
        btnMicrofonoRfcC = findViewById(R.id.btnMicrofonoRfcC);
        btnMicrofonoRsC = findViewById(R.id.btnMicrofonoRsC);
        btnMicrofonocpC = findViewById(R.id.btnMicrofonocpC);
        // inicio variable global
        loadingProcess = new LoadingProcess(this);
        // modo inicial
        radioGroup.check(R.id.radioButton1);
        // The default radio selection is made before the listener below is attached, so no
        // visibility switching runs for it. When the client option is on, the starting client
        // layout comes from MostrarOpciones, which shows the same rows as radioButton1.
        userInteraction = true;
        //set onclic en los botones
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // radioButton1 shows only rows Cliente21 to Cliente24, and radioButton2 hides
            // Cliente24 and shows Cliente21 to 23 plus 25 to 225. Registrar reads the same checked
            // id: radioButton1 is paired with the spinner's idC and radioButton2 with the typed
            // client name.
            if (userInteraction) {
                if (checkedId == R.id.radioButton1){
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
                    // With the INE photo option on, choosing radioButton2 also shows the INE
                    // capture button and its spacers; choosing radioButton1 afterwards does not
                    // hide them again.
                    if ("1".equals(Conf.getFotoIne())){
                        espacioine1.setVisibility(View.VISIBLE);
                        linLayBtnFotoINE.setVisibility(View.VISIBLE);
                        espacioine2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //iniciar entrada de voz para campos de texto
        // input de voz para campo de texto Objetos de Valor
        btnMicrofono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each microphone button passes a different request code. iniciarEntradVoz uses it
                // as the startActivityForResult code, and onActivityResult matches it to pick the
                // target field. A new voice field therefore needs its own constant, distinct from
                // the camera and video codes 0 to 3.
                iniciarEntradVoz("¿Que objetos de valor deja?", TXT_OBJETOS_VALOR);
            }
        });
        // input de voz para campo de texto Placas
        btnMicrofonoPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga la placa del atomóvil", TXT_PLACAS);
            }
        });
        // input de voz para campo de texto Descripcion de auto
        btnMicrofonoDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Describa el atomóvil", TXT_DESCRIPCION);
            }
        });
        // input de voz para campo de texto Telefono cliente
        btnMicrofonoTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el número de teléfono", TXT_TELEFONO);
            }
        });
        // input de voz para campo de texto Telefono Cliente cliente
        btnMicrofonoTelC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el número de teléfono", TXT_TELEFONOC);
            }
        });
        // input de voz para campo de texto Nombre Cliente
        btnMicrofonoNombreC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el nombre del Cliente", TXT_NOMBREC);
            }
        });
        // input de voz para campo de texto RCF Cliente
        btnMicrofonoRfcC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el RFC del Cliente", TXT_RFCC);
            }
        });
        // input de voz para campo de texto Razón Social Cliente
        btnMicrofonoRsC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga la Razón Social del Cliente", TXT_RAZON_SOCIAL);
            }
        });
        // input de voz para campo de texto CP Cliente
        btnMicrofonocpC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el CP del Cliente", TXT_CP);
            }
        });
        // input de voz para campo de texto Nombre de cliente
        btnMicrofonoCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el nombre del cliente", TXT_CLIENTE);
            }
        });
        // The root storage reference is the base for the upload methods, which place files under
        // the Nip value followed by /auto/ or /ine/.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        Conf = new Configuracion(this);

        //seteo de campos de texto placa, descripcion de auto, telefonos y cliente
        editTextPlacas = findViewById(R.id.editTextPlacas);
        editTextDescripcion = findViewById(R.id.editTextDescripcion);
        editTextTel = findViewById(R.id.editTextTel);
        PhoneNumberValidator.validatePhoneNumber(editTextTel);
        PhoneNumberValidator.validatePhoneNumber(editTextTelC);

        editTextTel.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextcpC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //Filtros
        editTextPlacas.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});

        // The shared filter drops the whole inserted chunk when it contains a space, and AllCaps
        // upper-cases letters. The plate and both phone fields get the same pair.
        editTextTel.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});

        editTextTelC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextTelC.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
        // textWatcher para validar la placa mientras se escribe
        editTextPlacas.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No necesitamos implementar este método
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves three or more trimmed characters posts a new
                // validarPlaca request, so typing ABC1 sends one request for ABC and another for
                // ABC1. The form follows whichever answer is handled last. setText calls made from
                // OCR or speech also fire this watcher.
                String placas = s.toString().trim();
                if (placas.length() >= 3) {
                    validarPlaca(placas);  // Llamar a la función de validación al cambiar el texto
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No necesitamos implementar este método
            }
        });
        editTextNombreC.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Filters run in array order: AllCaps, then a 13-character cap, then a lambda that strips
        // spaces from the inserted text instead of rejecting it as the shared filter does. Pasting
        // "ab c" therefore becomes "ABC".
        editTextRfcC.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(13), (source, start, end, dest, dstart, dend) -> {
            // Verificar si el texto de entrada (source) contiene espacios
            if (source.toString().contains(" ")) {
                // Si contiene espacios, se eliminan y se devuelve el texto sin ellos
                return source.toString().replace(" ", "");
            }
            return null;  // Si no contiene espacios, se permite el resto del texto
        }});
        editTextRsC.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


        editTextCliente.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextDescripcion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        //define el o los botones foto1_boton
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

        //imagen y video
        imgView_foto1 = findViewById(R.id.imgView_foto1);
        btnGrabarVideo = findViewById(R.id.btnGrabarVideo);
        btnRegistrar = findViewById(R.id.btnRegistrar);
        videoView = findViewById(R.id.videoView);

        // ===== Cargar el modelo TFLite para la detección de la placa
        try {
            // A failed load leaves modeloCargado false. Plate photos returned with request 0 are
            // then kept and stamped, but no text is read from them.
            objectDetectorClass = new objectDetectorClass(getAssets(), "PLacaLKM.tflite", "labelmapTf.txt", 320);
            Log.e("MainActivity", "Modelo cargado correctamente");
            modeloCargado = true;
        } catch (IOException e) {
            modeloCargado = false;
            Log.e("MainActivity", "Error al cargar modelo");
        }

        // opcion de accesorios
        if (Conf.getAccesorios().equals("1")) {
            // With accessories on, gasolina22 and gasolina33 stay hidden while the other rows are
            // shown. validarPlaca repeats this pattern for a free plate and hides all of them for
            // an occupied one.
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
        // cuando el botón btnOcultarOpciones2 es presionado, se muestran o se ocultan los opciones historial de placas.
        btnOcultarOpciones2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true flag means the history table is currently hidden. From false:
                // MostrarOpciones2(true) shows the table and visits, then the table and its lower
                // spacer are hidden again, the flag becomes true and the label reads Ver Más. From
                // true: the table is hidden, then shown again with both spacers, the flag returns
                // to false and the label reads Ver Menos.
                if (mostrarOpciones2) {
                    // Ocultar opciones
                    MostrarOpciones2(false);
                    mostrarOpciones2 = !mostrarOpciones2;
                    btnOcultarOpciones2.setImageResource(R.drawable.ic_ocultar_opciones);
                    textViewMasOpciones2.setText("Ver Menos");

                    espacioTxtHistorial1.setVisibility(View.VISIBLE);
                    linLayTabla.setVisibility(View.VISIBLE);
                    espacioTxtHistorial2.setVisibility(View.VISIBLE);
                } else {
                    // Mostrar opciones
                    MostrarOpciones2(true);
                    mostrarOpciones2 = !mostrarOpciones2;
                    btnOcultarOpciones2.setImageResource(R.drawable.ic_mostrar_opciones);
                    textViewMasOpciones2.setText("Ver Más");

                    linLayTabla.setVisibility(View.GONE);
                    espacioTxtHistorial2.setVisibility(View.GONE);
                }
            }
        });

        // Inicialmente Ocultar el botón de ocultar opciones
        linLayBtnOcultarOpciones = findViewById(R.id.linLayBtnOcultarOpciones);
        // The container of this toggle starts hidden. mostrarOpciones starts false even though the
        // options are shown just below, so a first press shows them again and sets the flag to
        // true, and the next press hides them.
        linLayBtnOcultarOpciones.setVisibility(View.GONE);
        //  mostrar opciones por defecto (entrada y salida)
        MostrarOpciones(true);
        // Cuando el botón btnOcultarOpciones es presionado, se muestran o se ocultan los opciones.
        btnOcultarOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mostrarOpciones) {
                    // Ocultar opciones
                    MostrarOpciones(false);
                    mostrarOpciones = !mostrarOpciones;
                    btnOcultarOpciones.setImageResource(R.drawable.ic_mostrar_opciones);
                    textViewMasOpciones.setText("Mas opciones");
                } else {
                    // Mostrar opciones
                    MostrarOpciones(true);
                    mostrarOpciones = !mostrarOpciones;
                    btnOcultarOpciones.setImageResource(R.drawable.ic_ocultar_opciones);
                    textViewMasOpciones.setText("Menos opciones");
                }
            }
        });

        // evento para el botón btnHisto
        btnHisto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // historial posts the plate currently typed and fills the client, description and
                // visit count; OCR in onActivityResult also triggers it through performClick.
                historial();
            }
        });

        //siguiente click en el boton img1
        foto1_boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // foto records which capture path Registrar will report, here 1 for the plate
                // photo. The Fotop option opens imgFoto (request 0, with plate reading); otherwise
                // FotoNP opens imgFoto2 (request 1, no reading). With neither option on, the press
                // does nothing. Throwable is caught so that a camera or FileProvider failure is
                // only logged.
                foto = 1;
                try {
                    if (Conf.getFotop().equals("1")) {
                        imgFoto();
                    } else if (Conf.getFotoNP().equals("1")) {
                        imgFoto2();
                    }
                } catch (Throwable e) {
                    Log.e("ERROR", e.toString());
                }
            }
        });

        foto2_boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // foto2 is set to 3 when this button is pressed, before any photo comes back.
                // Registrar2 uploads or queues the INE file whenever foto2 equals 3.
                foto2 = 3;
                try {
                    imgFoto3();
                } catch (Throwable e) {
                    Log.e("ERROR", e.toString());
                }
            }
        });

        btnGrabarVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // foto 2 makes Registrar2 send the video and, when rutaImagen1 is set, the plate
                // photo too. A later plate photo press sets foto back to 1, and Registrar2 then
                // sends only the plate photo, not the video.
                foto = 2;
                video();


            }
        });
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second press while the requests run.
                // habilitarBotones re-enables it on validation failures and on a network error.
                btnRegistrar.setEnabled(false);
                // Cambiar el estado a "presionado"
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                // Mostrar proceso de carga mientras se registra
                loadingProcess.show();
                // ==== Nombre de imagen de los golpes del auto ====
                nombreImagenAuto = "app" + anio + mes + dia + numero_aletorio2 + numero_aletorio + numero_aletorio3 + ".png";
                // Only when at least one cell is marked is the grid recombined and saved locally
                // as imgGolpesAuto.png. Registrar then receives foto: 0 if neither capture button
                // was used, 1 after the plate button or an automatic capture in onResume, and 2
                // after the video button.
                Log.e("ASYNCAWAIT", "ARRAY: " + imageMapArray.size());
                if (imageMapArray.size() > 0) {
                    // crear imagen de los golpes del auto
                    rutaImagenAuto = GuardarImagenLocal.saveBitmapToFile(createOriginalImage(), Recibir2.this, "imgGolpesAuto.png");
                }
                // registrar auto
                Registrar(foto);
            }
        });
        // pd is dismissed by alertaErrorAlRegistrar, pd2 by the plate and INE upload failures, pd3
        // by the damage upload failure and pd4 by the video upload failure.
        pd = new ProgressDialog(this);
        pd.setMessage("Registrando...");
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Subiendo imagenes..");
        pd3 = new ProgressDialog(this);
        pd3.setMessage("Subiendo imagenes.");
        pd4 = new ProgressDialog(this);
        pd4.setMessage("Subiendo video...");
        // ==== seekbar de gasolina ====
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String nivel;
                // The slider positions 0 to 8 map to labels from E to F; for example, progress 4
                // shows 1/2 and progress 7 shows < 1, and any other value shows Desconocido.
                // Registrar2 sends the raw progress number, not this label. onStopTrackingTouch
                // repeats the same mapping.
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
                tempLevel.setText(nivel);
            }
        });
        // inicializacion de openCv
        if (!OpenCVLoader.initDebug()) {
            // opencvCargado decides whether a request-0 plate photo is passed through
            // DetectarPlaca.fechaHoraFoto before being saved; photos from requests 1 and 2 never
            // are.
            opencvCargado = false;
            Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            Log.d("OpenCV", "OpenCV cargado correctamente");
        }

        // crearImageViews needs originalImage and imageGrid from above. regimenFiscal starts
        // usodeCfdi itself once its own answer parses, so both fiscal spinners fill together,
        // while listaClientes runs independently.
        crearImageViews();
        listaClientes();
        regimenFiscal();
    }

    /**
     * Edits the vehicle phone field the way a keypad would. The ⌫ label removes the last character
     * and does nothing on an empty field; any other label is appended, so "55" plus "1" gives
     * "551". The result still passes through the field's filters.
     */
    private void onButtonClick(String text) {

        // Aquí puedes trabajar con el texto seleccionado del botón
        String current = editTextTel.getText().toString();

        switch (text) {
            case "⌫": // Borrar
                if (!current.isEmpty()) {
                    editTextTel.setText(current.substring(0, current.length() - 1));
                }
                break;
            default:
                editTextTel.setText(current + text);
                break;
        }
    }
    // Validacion de placa
    private void validarPlaca(String placas) {
        // Posts the plate with the valet and business ids. "ocupada" shows an alert and hides the
        // description, phone, valuables, damage, client and accessory rows plus the video and
        // register buttons, so the car cannot be registered from this form. "disponible" shows
        // those rows again, following the Conf options. Any other body changes nothing, and a
        // network error is only logged.
        StringRequest request = new StringRequest(Request.Method.POST, "https://servidor.example/app/t_99.php",
                response -> {
                    Log.e("ValetLog1", "response: " + response);
                    if (response.equals("ocupada")) {
                        // MOSTRAR ALERTA
                        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {

                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        }, "", "Esta placa se encuentra en proceso.", false, true);
                        espacioTxtDescripcion.setVisibility(View.GONE);
                        linLayTxtDescripcion.setVisibility(View.GONE);
                        linLayTxtAudioConvertidoDescripcion.setVisibility(View.GONE);
                        espacioTxtTel.setVisibility(View.GONE);
                        linLayTxtTel.setVisibility(View.GONE);
                        linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
                        espacioTxtObjetosValor.setVisibility(View.GONE);
                        linLayBtnMicrofono.setVisibility(View.GONE);
                        linLayTxtAudioConvertido.setVisibility(View.GONE);
                        linLayEspacioImgGolpesAuto.setVisibility(View.GONE);
                        linLayTxtGolpe.setVisibility(View.GONE);
                        linLayImgGolpesAuto.setVisibility(View.GONE);
                        espacioTxtCliente.setVisibility(View.GONE);
                        linLayTxtCliente.setVisibility(View.GONE);
                        linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
                        linLayTxtVisitas.setVisibility(View.GONE);
                        espacioTxtVisitas.setVisibility(View.GONE);
                        // preguntar accesorios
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
                        // **** Preguntar cliente ****
                        if (Conf.getCliente().equals("1")) {
                            // preguntar cliente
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

                        linLayBtnsVideo_Registro.setVisibility(View.GONE);
                    } else if (response.equals("disponible")) {
                        // Mostrar campos
                        espacioTxtDescripcion.setVisibility(View.VISIBLE);
                        linLayTxtDescripcion.setVisibility(View.VISIBLE);
                        linLayTxtAudioConvertidoDescripcion.setVisibility(View.VISIBLE);

                        // With the getWhat or getMesj option on, the vehicle phone rows are
                        // hidden; with both off, this branch leaves them as they were.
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

                        // With the client option on, the free-text client row stays hidden and
                        // Cliente21 to Cliente24 are shown, the radioButton1 layout, whichever
                        // radio button is checked.
                        if (Conf.getCliente().equals("1")) {
                            // registro de cliente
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

                        linLayBtnsVideo_Registro.setVisibility(View.VISIBLE);
                    }
                }, error -> {
            Log.e("PLACA", error.toString());
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("placas", placas);
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                Log.e("ValetLog1", "params: " + params);
                return params;
            }
        };

        // Reuse one RequestQueue for every plate check
        if (colaPlacas == null) {
            // colaPlacas is created on the first check and then reused, because this runs on every
            // qualifying keystroke; onDestroy stops it. Every other request in this class builds a
            // new queue.
            colaPlacas = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = colaPlacas;

        // Add the request to the RequestQueue
        requestQueue.add(request);
    }

    /**
     * true shows the description rows and, depending on each option, the valuables, damage and
     * client rows. It hides the phone rows when getWhat or getMesj is on and never makes them
     * visible. false hides the description, phone, valuables, damage, free-text client and visits
     * rows, but leaves Cliente21 to Cliente225 as they are.
     */
    private void MostrarOpciones(boolean mostrarOpciones) {
        if (mostrarOpciones) {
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
                // registro de cliente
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
            espacioTxtDescripcion.setVisibility(View.GONE);
            linLayTxtDescripcion.setVisibility(View.GONE);
            linLayTxtAudioConvertidoDescripcion.setVisibility(View.GONE);
            espacioTxtTel.setVisibility(View.GONE);
            linLayTxtTel.setVisibility(View.GONE);
            linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
            espacioTxtObjetosValor.setVisibility(View.GONE);
            linLayBtnMicrofono.setVisibility(View.GONE);
            linLayTxtAudioConvertido.setVisibility(View.GONE);
            linLayEspacioImgGolpesAuto.setVisibility(View.GONE);
            linLayTxtGolpe.setVisibility(View.GONE);
            linLayImgGolpesAuto.setVisibility(View.GONE);
            espacioTxtCliente.setVisibility(View.GONE);
            linLayTxtCliente.setVisibility(View.GONE);
            linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
            linLayTxtVisitas.setVisibility(View.GONE);
            espacioTxtVisitas.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra u oculta las opciones relacionadas con el historial de conceptos.
     *
     * @param mostrarOpciones2 Booleano que indica si se deben mostrar las opciones
     *                         relacionadas con el historial de conceptos (true para mostrar, false para ocultar).
     */
    private void MostrarOpciones2(boolean mostrarOpciones2) {
        // true also reveals the visits row; false hides only the table and its lower spacer,
        // leaving the visits row and the upper spacer as they were.
        if (mostrarOpciones2) {

            linLayTabla.setVisibility(View.VISIBLE);
            espacioTxtHistorial2.setVisibility(View.VISIBLE);

            linLayTxtVisitas.setVisibility(View.VISIBLE);
            espacioTxtVisitas.setVisibility(View.VISIBLE);
        } else {
            linLayTabla.setVisibility(View.GONE);
            espacioTxtHistorial2.setVisibility(View.GONE);
        }
    }

    /**
     * Crea una imagen original combinando las imágenes de los ImageViews en una sola imagen.
     *
     * @return La imagen original creada combinando las imágenes de los ImageViews.
     */
    private Bitmap createOriginalImage() {
        // Rebuilds the drawing by looking up views 1 to 400 in row-major order, which are the ids
        // crearImageViews gave the cells. Each cell's current bitmap is drawn at column times
        // cellWidth and row times cellHeight, so marked cells contribute the marker image. With a
        // 1010-pixel-wide drawing, cellWidth is 50 and the rightmost 10 pixel columns are left
        // undrawn. The stored originalImage is not modified; a new bitmap of the same size is
        // returned.
        Bitmap originalImage = Bitmap.createBitmap(this.originalImage.getWidth(), this.originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        int idImage = 1;
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                // Obtener el ImageView correspondiente por su ID.
                ImageView imageView = findViewById(idImage);
                idImage++;

                // Obtener la imagen del ImageView.
                Bitmap croppedImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                // Calcular la posición y el tamaño de la subimagen.
                int x = cellWidth * col;
                int y = cellHeight * row;
                int width = cellWidth;
                int height = cellHeight;

                // Crear un Canvas para dibujar la subimagen en la imagen original.
                Canvas canvas = new Canvas(originalImage);
                canvas.drawBitmap(croppedImage, x, y, null);
            }
        }
        return originalImage;
    }

    /**
     * 20 by 20 gives 400 cells, the same count at which getNextId wraps its counter back to 1.
     */
    private static final int GRID_SIZE = 20;  // Definiendo el tamaño de la cuadrícula

    /**
     * Crea una cuadrícula de ImageViews en la pantalla.
     * Esta función se encarga de dividir la imagen original en subimagenes y mostrarlas en los ImageViews.
     */
    private void crearImageViews() {
        // Calcular el ancho y alto de cada celda en la cuadrícula.
        cellWidth = this.originalImage.getWidth() / GRID_SIZE;
        // Cell size uses integer division, and each cell shows a whole-pixel copy of its part of
        // the drawing; for a 600 by 400 drawing each cell is 30 by 20. Each cell gets the next id
        // from getNextId and the shared imageClickListener, and is added to imageGrid row by row.
        cellHeight = this.originalImage.getHeight() / GRID_SIZE;

        // Crear los ImageViews y asignarles las subimágenes correspondientes.
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                ImageView imageView = new ImageView(this);

                // Calcular la posición y el tamaño de la subimagen.
                int x = cellWidth * col;
                int y = cellHeight * row;
                int width = cellWidth;
                int height = cellHeight;

                // Obtener la subimagen y asignarla al ImageView.
                Bitmap croppedImage = Bitmap.createBitmap(this.originalImage, x, y, width, height);
                imageView.setImageBitmap(croppedImage);

                // Agregar el ImageView a la cuadrícula.
                imageView.setId(getNextId());
                imageView.setOnClickListener(this.imageClickListener);
                this.imageGrid.addView(imageView);
            }
        }
    }

    // Esta función se encarga de generar y obtener el siguiente ID para los ImageViews.
    private int getNextId() {
        // Hands out 1, 2, and so on up to 400, then restarts. After 400 is returned the counter
        // becomes 401, which is reset to 1, so a second grid built by the same instance would
        // reuse ids 1 to 400.
        int id = this.currentId;
        this.currentId++;
        if (currentId > 400) {
            currentId = 1;
        }
        return id;
    }

    /**
     * A set Global.getTomarFotoRecibirAuto flag means the camera should open automatically;
     * onDestroy sets it back to true for the next instance. With Fotop or FotoNP on, the flag is
     * cleared first, so returning from the camera does not reopen it. With neither option on, the
     * plate entry layout is shown instead and the flag stays set, so this setup repeats on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Global.getTomarFotoRecibirAuto()) {
            if (Conf.getFotop().equals("1")) {
                Global.setTomarFotoRecibirAuto(false);
                foto = 1;
                imgFoto();
            } else if (Conf.getFotoNP().equals("1")) {
                Global.setTomarFotoRecibirAuto(false);
                foto = 1;
                imgFoto2();
            } else {
                foto1_boton.setVisibility(View.GONE);
                linLayTxtPlaca.setVisibility(View.VISIBLE);
                linLayTxtAudioConvertidoPlacas.setVisibility(View.VISIBLE);
                // The pre-entry check button appears here only with the Preentrada option. After a
                // photo, onActivityResult shows it without checking that option.
                if (Conf.getPreentrada().equals("1")){
                    linLayBotonCheck.setVisibility(View.VISIBLE);
                }
                linLayTxtDescripcion.setVisibility(View.VISIBLE);
                linLayTxtAudioConvertidoDescripcion.setVisibility(View.VISIBLE);
                espacioTxtDescripcion.setVisibility(View.VISIBLE);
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

                // getVideo "0" hides the video button and "1" shows it; any other value leaves it
                // as it was.
                if (Conf.getVideo().equals("0")) {
                    btnGrabarVideo.setVisibility(View.GONE);
                } else if (Conf.getVideo().equals("1")) {
                    btnGrabarVideo.setVisibility(View.VISIBLE);
                }
                espacio1.setVisibility(View.GONE);
                espacio2.setVisibility(View.GONE);

                if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {

                    espacioTxtTel.setVisibility(View.GONE);
                    linLayTxtTel.setVisibility(View.GONE);
                    linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
                }

                // For business type "4", the plate field gets a date-time text instead of a plate:
                // day/month/year followed directly by hour:minute, so at 9:07 the text ends in
                // "09:07". Setting it fires the plate TextWatcher and therefore validarPlaca.
                if ("4".equals(Conf.getTipoNeg())) {
                    Calendar fecha1 = Calendar.getInstance();
                    int anio1 = fecha1.get(Calendar.YEAR);
                    int mes1 = fecha1.get(Calendar.MONTH) + 1;
                    String mesf1;
                    if (mes1 > 9) {
                        mesf1 = String.valueOf(mes1);
                    } else {
                        mesf1 = "0" + mes1;
                    }
                    int dia1 = fecha1.get(Calendar.DAY_OF_MONTH);
                    String diaf1;
                    if (dia1 > 9) {
                        diaf1 = String.valueOf(dia1);
                    } else {
                        diaf1 = "0" + dia1;
                    }
                    int hora1 = fecha1.get(Calendar.HOUR_OF_DAY);
                    String horaf1;
                    if (hora1 > 9) {
                        horaf1 = String.valueOf(hora1);
                    } else {
                        horaf1 = "0" + hora1;
                    }

                    int min1 = fecha1.get(Calendar.MINUTE);
                    String minf1;
                    if (min1 > 9) {
                        minf1 = String.valueOf(min1);
                    } else {
                        minf1 = "0" + min1;
                    }

                    int seg1 = fecha1.get(Calendar.MINUTE);
                    String segf1;
                    if (seg1 > 9) {
                        segf1 = String.valueOf(seg1);
                    } else {
                        segf1 = "0" + seg1;
                    }

                    editTextPlacas.setText(diaf1 + "/" + mesf1 + "/" + anio1 + horaf1 + ":" + minf1);
                }
            }
        }
    }

    /**
     * Re-arms the automatic camera for the next time this screen is created, and stops the
     * plate-check queue so no further checks are dispatched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Global.setTomarFotoRecibirAuto(true);
        if (colaPlacas != null) {
            colaPlacas.stop();
        }
    }

    // método para convertir voz a texto - audio en texto
    private void iniciarEntradVoz(String promt, int campo) {
        // Starts free-form speech recognition in the device locale with the given prompt, using
        // campo as the request code. onActivityResult reads the first result for that code. With
        // no recognizer available, the ActivityNotFoundException is logged and nothing opens.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        intent.putExtra("FIELD_EXTRA", campo);

        Log.e("CAMPO", "::: " + campo);

        try {
            startActivityForResult(intent, campo);
        } catch (ActivityNotFoundException a) {
            Log.e("RECTETXT", a.toString());
        }
    }

    //variable para el campo seleccionar imagen
    int foto;
    /**
     * foto is the capture path passed to Registrar: 0 until a capture starts, 1 for the plate
     * photo, 2 after the video button. foto2 becomes 3 once the INE button is pressed.
     */
    int foto2;
    /**
     * Paths are set when a capture is launched, before any result arrives, so a cancelled capture
     * still leaves them filled. The empty default is what Registrar2 checks before queuing or
     * uploading the plate photo and video.
     */
    String rutaImagen1 = "";
    String rutaVideo = "";
    Uri uri_img;
    Uri uri_img3;
    String rutaImagenAuto = "";
    /**
     * nombreImagen1 and nombreImagen3 are "app" plus a 14-digit timestamp plus ".png", while their
     * local files keep the fixed names imgPlaca.png and imgIne.png. nombreVideo is both the local
     * and the remote name.
     */
    String nombreImagen1 = "";
    String nombreVideo = "";
    String nombreImagenAuto = "";
    //Instancia de modelo para detección de placa
    objectDetectorClass objectDetectorClass;
    // variable para seleccionar una imagen
    ImageView imgView_foto1;
    //variable para seleccionar video
    VideoView videoView;
    //variable global para guardar uri de video
    Uri videoUri;
    // variable para mandar a llamar la camara
    private ImageButton foto1_boton;
    private ImageButton foto2_boton;
    ProgressDialog pd;
    ProgressDialog pd2;
    ProgressDialog pd3;
    ProgressDialog pd4;
    /**
     * One LoadingProcess is shared: the register button and Validacion show it, and validation
     * failures, habilitarBotones, historial2, registroNoExitoso and terminar cancel it.
     */
    LoadingProcess loadingProcess;
    /**
     * Lazily created queue used only by validarPlaca and stopped in onDestroy.
     */
    private RequestQueue colaPlacas;
    TextView visitas;
    // variables para campo de texto
    EditText editTextPlacas;
    EditText editTextDescripcion;
    EditText editTextTel;
    EditText editTextTelC;
    EditText editTextNombreC;
    EditText editTextRfcC;
    EditText editTextRsC;
    EditText editTextcpC;
    private TextView txtEntradaVoz;
    EditText editTextCliente;
    /**
     * Variable booleana que indica si el modelo para reconocimiento está cargado.
     */
    boolean modeloCargado = false;
    // variables de Linear layout
    LinearLayout linLayTxtPlaca;
    LinearLayout linLayTxtDescripcion;
    LinearLayout linLayTxtTel;
    LinearLayout linLayTxtCliente;
    LinearLayout teclado;
    // espacios
    LinearLayout espacioTxtTel;
    LinearLayout espacioTxtCliente;
    LinearLayout espacioTxtDescripcion;
    LinearLayout espacioTxtVisitas;
    //Layaout de objetos de valor
    LinearLayout espacioTxtObjetosValor;

    LinearLayout linLayTxtGolpe;
    LinearLayout linLayImgGolpesAuto;
    LinearLayout linLayEspacioFotoPlaca;
    LinearLayout linLayBtnFotoPlaca;
    LinearLayout linLayBtnOcultarOpciones;
    LinearLayout linLayBtnMicrofono;
    LinearLayout linLayBtnOcultarOpciones2;
    LinearLayout linLayTxtAudioConvertido;
    // **** Linear Layout Cliente ****
    LinearLayout linLayTxtAudioConvertidoCliente;
    LinearLayout linLayTxtAudioConvertidoPlacas;
    LinearLayout linLayTxtAudioConvertidoDescripcion;
    LinearLayout linLayTxtAudioConvertidoTelefono;
    LinearLayout linLayTxtVisitas;
    LinearLayout espacioTxtHistorial1;
    LinearLayout linLayTabla;
    LinearLayout espacioTxtHistorial2;
    // para boton INE
    LinearLayout linLayBtnFotoINE;
    LinearLayout espacioine1;
    LinearLayout espacioine2;
    LinearLayout linLayViewfotoine;
    LinearLayout linLayBotonCheck;
    // linear layout de imagen golpes del auto
    LinearLayout linLayEspacioImgGolpesAuto;
    // layouts de accesorios
    LinearLayout gasolina1;
    LinearLayout gasolina2;
    LinearLayout gasolina22;
    LinearLayout gasolina3;
    LinearLayout gasolina33;
    LinearLayout birlo1;
    LinearLayout birlo2;
    LinearLayout gato1;
    LinearLayout gato2;
    LinearLayout mgato1;
    LinearLayout mgato2;
    LinearLayout llaver1;
    LinearLayout llaver2;
    LinearLayout estherra1;
    LinearLayout estherra2;
    LinearLayout triangulos1;
    LinearLayout triangulos2;
    LinearLayout llantar1;
    LinearLayout llantar2;
    LinearLayout extinguidor1;
    LinearLayout extinguidor2;
    LinearLayout km1;
    LinearLayout km2;
    // para imagen de fondo de auto
    private Bitmap originalImage;
    private GridLayout imageGrid;
    /**
     * Keyed by the cell view id as a decimal string, such as "57". It holds the cell's bitmap from
     * before the cell was marked, so a second tap can restore it. A non-empty map is what tells
     * the register flow that damage was marked.
     */
    private HashMap<String, Bitmap> imageMapArray;
    // variables de switch's
    CheckBox checkEfect;
    // variable para fotografía
    ImageView imgView_fotoine;
    //variables de linear layout para combo box , espacios y botones
    LinearLayout linLayBtnsVideo_Registro;
    LinearLayout linLayViewfoto1;
    LinearLayout linLayVideo;
    LinearLayout espacio1;
    LinearLayout espacio2;
    LinearLayout espacio4;
    LinearLayout Cliente21;
    LinearLayout Cliente22;
    LinearLayout Cliente23;
    LinearLayout Cliente24;

    LinearLayout Cliente25;
    LinearLayout Cliente26;
    LinearLayout Cliente27;
    LinearLayout Cliente28;

    LinearLayout Cliente29;
    LinearLayout Cliente210;
    LinearLayout Cliente211;
    LinearLayout Cliente212;

    LinearLayout Cliente213;
    LinearLayout Cliente214;
    LinearLayout Cliente215;
    LinearLayout Cliente216;

    LinearLayout Cliente217;
    LinearLayout Cliente218;
    LinearLayout Cliente219;
    LinearLayout Cliente220;

    LinearLayout Cliente221;
    LinearLayout Cliente222;
    LinearLayout Cliente223;
    LinearLayout Cliente224;
    LinearLayout Cliente225;
    LinearLayout pago1;

    // Spinner cliente
    Spinner combosclientes;
    Spinner comboregimenfiscal;
    Spinner combousodecfdi;
    RadioGroup radioGroup;
    /**
     * Set to true in onCreate before the radio listener is attached; the listener changes rows
     * only while it is true.
     */
    boolean userInteraction = false;
    //btn historial
    private ImageButton btnHisto;
    //boton microfono para placas
    private ImageButton btnMicrofonoPlacas;
    //boton microfono para descripcion de auto
    private ImageButton btnMicrofonoDescripcion;
    //boton microfono para telefono
    private ImageButton btnMicrofonoTelefono;
    ImageButton btnMicrofonoTelC;
    ImageButton btnMicrofonoRfcC;
    ImageButton btnMicrofonoRsC;
    ImageButton btnMicrofonoNombreC;
    ImageButton btnMicrofonocpC;
    //ocultar opciones entra
    private ImageButton btnOcultarOpciones;
    //boton microfono para cliente
    private ImageButton btnMicrofonoCliente;
    //mas opciones entrada
    private TextView textViewMasOpciones;
    //ocultar opciones historial de conceptos
    ImageButton btnOcultarOpciones2;
    //mas opciones historial de conceptos
    TextView textViewMasOpciones2;
    //boton Registrar
    private ImageButton btnRegistrar;
    //boton grabar video
    private ImageButton btnGrabarVideo;
    //Variables
    String ja1;
    /**
     * ja1 holds the body returned by the first registration request; Registrar2 sends it as idauto
     * and inside the concepto text. ja2 holds the second body and is stored with Conf.setLink.
     */
    String ja2;
    /**
     * Flat JSON arrays: ja3 holds history records of three values, ja4 the plate summary read at
     * indexes 0, 1 and 3, ja5 and ja6 the fiscal lists in rows of four, and ja7 the clients in
     * rows of seven.
     */
    JSONArray ja3;
    JSONArray ja4;
    JSONArray ja5;
    JSONArray ja6;
    JSONArray ja7;
    String objp;
    String danios;
    String texto;
    //banedra para activar el historial
    private boolean mostrarOpciones = false;
    /**
     * mostrarOpciones and mostrarOpciones2 track the two show/hide toggles; their click handlers
     * define which value means shown.
     */
    private boolean mostrarOpciones2 = false;
    //configuración
    Configuracion Conf;

    // campos para telefono
    String numero;
    String numero2;
    String telefonos;
    String telefonos2;
    /**
     * Next id for a grid cell, cycling from 1 to 400.
     */
    private int currentId = 1;
    private Bitmap imgBitmapGolpesAuto = null;
    private String imagePath = "";
    //variable del seekbar
    SeekBar seekbar;
    TextView tempLevel;
    //variblaes de checkbox
    CheckBox birlo;
    CheckBox gato;
    CheckBox mgato;
    CheckBox llaver;
    CheckBox estherra;
    CheckBox triangulos;
    CheckBox llantar;
    CheckBox extinguidor;
    //variable de kilometraje
    EditText km;
    private GridView gridList;
    private boolean opencvCargado = false;

    // campos para el cliente
    String cliente;
    String tipoC;
    String rfc;
    String rs;
    String rf;
    String usocfdi;
    String cp;
    /**
     * Spinner selections as ids, -1 until a spinner reports an item. Registrar treats idC of -1
     * with radioButton1 as no client chosen. idCf and idusoCfdi are sent as text, so "-1" reaches
     * the server when nothing was picked.
     */
    private int idCf = -1;
    private int idusoCfdi = -1;
    private int idC = -1;

    // Datos de la imagen para guardarla en la base de datos
    String rutaImagen3 = "";
    String nombreImagen3 = "";

    // campo txtobjetos de valor
    private ImageButton btnMicrofono;
    /**
     * Speech request codes. They differ from each other and from the camera and video codes 0 to
     * 3, so onActivityResult can route each result to its field.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;
    private static final int TXT_PLACAS = 12;
    private static final int TXT_OBJETOS_VALOR = 13;
    private static final int TXT_DESCRIPCION = 5;
    private static final int TXT_TELEFONO = 4;
    private static final int TXT_CLIENTE = 6;
    private static final int TXT_TELEFONOC = 7;
    private static final int TXT_NOMBREC = 8;
    private static final int TXT_RFCC = 9;
    private static final int TXT_RAZON_SOCIAL = 10;
    private static final int TXT_CP = 11;

    /**
     * Cell size in pixels. crearImageViews computes it, createOriginalImage reuses it for
     * positions, and imageClickListener uses it to scale the marker.
     */
    int cellWidth;
    int cellHeight;
    /**
     * Toggles a cell. An unmarked cell has its current bitmap saved in imageMapArray under its id
     * and is replaced by the marker scaled to one cell; tapping it again puts the saved bitmap
     * back and removes the entry.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            ImageView imageView = (ImageView) v;
            if (imageMapArray.containsKey("" + id)) {
                //recuperar bitmap original

                Bitmap bitmapImageArrayAuto = imageMapArray.get("" + id);
                //agregar imagen temporal
                imageView.setImageBitmap(bitmapImageArrayAuto);
                imageMapArray.remove("" + id);
            } else {
                // obtener bitmap
                Bitmap bitmapImageAuto = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                // almacenar bitmap
                imageMapArray.put("" + id, bitmapImageAuto);
                // The marker drawable is looked up by name with getIdentifier and decoded again on
                // every tap that marks a cell.
                int resID = getResources().getIdentifier("equis_color_blanco_fondo_rojo", "drawable", getPackageName());
                // Obtener el bitmap original del drawable
                Bitmap imgCrash = BitmapFactory.decodeResource(getResources(), resID);
                // Scaling to exactly cellWidth by cellHeight keeps the marked cell the same size
                // as the piece it replaces, so createOriginalImage lays it out in the same slot.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(imgCrash, cellWidth, cellHeight, false);
                imageView.setImageBitmap(resizedBitmap);
            }
        }
    };

    /**
     * Un filtro de entrada para el campo de texto de la placa.
     * Este filtro impide la entrada de espacios en la placa.
     */
    InputFilter filter = new InputFilter() {
        // Rejects the whole inserted chunk, returning "", if any of its characters is a space
        // character; otherwise it returns null to keep the input. Typing a space inserts nothing,
        // and pasting "AB 12" inserts none of it.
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
    // ================ variables del nombre de la imagen ================
    //nombre de aleatorio
    //-------------
    Random primero = new Random();
    /**
     * nextInt(9) gives a digit from 0 to 8. Math.round(Math.random() * 25) gives an index from 0
     * to 25, where a and z are half as likely as the other letters. numero_aletorio is digit,
     * letter, digit, letter, such as 3k7q. All three such parts are fixed when the instance is
     * created.
     */
    int prime = primero.nextInt(9);
    String segundo[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandonsegun = (int) Math.round(Math.random() * (segundo.length - 1));

    Random tercero = new Random();
    int tercer = tercero.nextInt(9);
    String cuarto[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandoncuart = (int) Math.round(Math.random() * (cuarto.length - 1));

    String numero_aletorio = prime + segundo[numRandonsegun] + tercer + cuarto[numRandoncuart];

    // ====================
    Random primero2 = new Random();
    int prime2 = primero2.nextInt(9);
    String segundo2[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandonsegun2 = (int) Math.round(Math.random() * (segundo2.length - 1));

    Random tercero2 = new Random();
    int tercer2 = tercero2.nextInt(9);
    String cuarto2[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandoncuart2 = (int) Math.round(Math.random() * (cuarto2.length - 1));

    String numero_aletorio2 = prime2 + segundo2[numRandonsegun2] + tercer2 + cuarto2[numRandoncuart2];
    // ====================
    Random primero3 = new Random();
    int prime3 = primero3.nextInt(9);
    String segundo3[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandonsegun3 = (int) Math.round(Math.random() * (segundo3.length - 1));

    Random tercero3 = new Random();
    int tercer3 = tercero3.nextInt(9);
    String cuarto3[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandoncuart3 = (int) Math.round(Math.random() * (cuarto3.length - 1));

    String numero_aletorio3 = prime3 + segundo3[numRandonsegun3] + tercer3 + cuarto3[numRandoncuart3];
    //fecha
    Calendar fecha = Calendar.getInstance();
    /**
     * Date taken when the instance is created. Calendar.MONTH counts from 0, hence the +1. Month
     * and day are used without padding in nombreImagenAuto.
     */
    int anio = fecha.get(Calendar.YEAR);
    int mes = fecha.get((Calendar.MONTH)) + 1;
    int dia = fecha.get(Calendar.DAY_OF_MONTH);

    /**
     * Names the remote plate photo "app" plus a yyyyMMddHHmmss timestamp plus ".png". It points
     * the camera at the fixed local file imgPlaca.png in the app's external Pictures folder
     * through the FileProvider authority (package name plus ".provider") and waits for request 0,
     * whose result runs plate reading. Each capture overwrites the previous local file.
     */
    public void imgFoto() {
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

        // Obtén la ruta absoluta del archivo
        rutaImagen1 = foto.getAbsolutePath();
        uri_img = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent ImgCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ImgCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri_img);
        ImgCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(ImgCaptura, 0);
    }

    /**
     * Same as imgFoto, but the result comes back as request 1, which skips plate reading and date
     * stamping.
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

        // Obtén la ruta absoluta del archivo
        rutaImagen1 = foto.getAbsolutePath();
        uri_img = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent ImgCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ImgCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri_img);
        ImgCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(ImgCaptura, 1);
    }

    /**
     * INE capture into imgIne.png with request 2. The remote name goes to nombreImagen3, which is
     * sent as the ine parameter and used under /ine/ when uploading.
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

        // Obtén la ruta absoluta del archivo
        rutaImagen3 = foto.getAbsolutePath();
        uri_img3 = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent ImgCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ImgCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri_img3);
        ImgCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(ImgCaptura, 2);
    }

    /**
     * Unlike the photos, the video's local file name is also its remote name, "valet" plus the
     * timestamp plus ".mp4", in the app's external Movies folder. Request 3 shows the recording in
     * videoView.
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
        File video_file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), nombreVideo);
        rutaVideo = video_file.getAbsolutePath();
        videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", video_file);

        // Declaración del Intent para grabar video
        Intent ImgVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        ImgVideo.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        ImgVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(ImgVideo, 3);
    }

    //Metodo para listar clientes
    private void listaClientes() {
        // Posts the valet and business ids. Replacing "][" with "," joins back-to-back arrays into
        // one flat array, so ["1","a"]["2","b"] becomes ["1","a","2","b"], which
        // cargarSpinnerClientes reads in groups of seven. The spinner is rebuilt after every
        // response, including an empty one, which leaves ja7 unchanged.
        String URL = "https://servidor.example/app/t_91.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String arreglo = response.replace("][", ",");

                // The plain body "error" gives an empty list. A body that is not valid JSON is
                // logged and leaves the list as it was.
                if (arreglo.equals("error")) {
                    ja7 = new JSONArray();
                } else if (arreglo.length() > 0) {
                    try {
                        ja7 = new JSONArray(arreglo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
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
                //parametros que se enviaran por post
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //Método para listar regimen fiscal
    private void regimenFiscal() {
        // Posts a fixed id of "1". Only after a non-empty body parses into ja5 does it start
        // usodeCfdi; an empty or unparsable body stops the chain, so neither fiscal spinner is
        // filled. A network error is only logged.
        String URL = "https://servidor.example/app/t_89.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String arreglo = response.replace("][", ",");
                if (arreglo.length() > 0) {
                    try {
                        ja5 = new JSONArray(arreglo);

                        usodeCfdi();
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
                //parametros que se enviaran por post
                params.put("id", "1");

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //Método para listar uso de CFDI
    private void usodeCfdi() {
        // Same request shape as regimenFiscal, with the list going into ja6. Because it runs only
        // from regimenFiscal's success path, ja5 is already set when both spinners are built.
        String URL = "https://servidor.example/app/t_90.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String arreglo = response.replace("][", ",");
                if (arreglo.length() > 0) {
                    try {
                        ja6 = new JSONArray(arreglo);
                        // Los combo box se deben mandar a llamar cuando los Json ya esten
                        // llenos, apenas cargo usoCfdi mando a llamar estas dos funciones.
                        // Función para cargar combobox de régimen Fiscal
                        cargarSpinnerRf();
                        // Función para cargar combobox de uso de CFDI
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
                //parametros que se enviaran por post
                params.put("id", "1");


                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //Spinner para el listado de Cliente
    public void cargarSpinnerClientes() {
        // Builds the client list with a placeholder of id "-1" first, then one option per seven
        // values of ja7, taking the id from the first value and the label from the fourth; 14
        // values give two clients. A length that is not a multiple of seven makes getString throw;
        // the catch logs it and no adapter is set in that call.
        Log.e("ValetLog1","Tipo Negocio2: entra");
        try {
            List<Opcion> listC = new ArrayList<>();
            listC.add(new Opcion("-1", "Selcciona Cliente..."));
            if (ja7 != null && ja7.length() > 0) {
                for (int is = 0; is < ja7.length(); is += 7) {
                    listC.add(new Opcion( ja7.getString(0+is),ja7.getString(3+is)));
                }
            }

            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listC);
            combosclientes.setAdapter(adapter1);

            combosclientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen option's id goes to idC, which Registrar checks and sends as
                    // cliente for radioButton1.
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idC = (int) opcionSeleccionada.getId();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Opcional. Puedes manejar el caso cuando no se selecciona ninguna opción.
                    idC = -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Spinner para el listado de Régimen Fiscal
    public void cargarSpinnerRf() {
        // Groups ja5 by four: the first value is the id, and the label joins the second and third
        // with "-"; the fourth is not read. Values a, b, c, d give an option labelled b-c with id
        // a. The chosen id goes to idCf, which is sent as regimen_fiscal.
        try {
            List<Opcion> listCu = new ArrayList<>();
            listCu.add(new Opcion("-1", "Selcciona Régimen Fiscal..."));
            for (int is = 0; is < ja5.length(); is += 4) {
                listCu.add(new Opcion(ja5.getString(0 + is), ja5.getString(1 + is) + "-" + ja5.getString(2 + is)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCu);
            comboregimenfiscal.setAdapter(adapter1);

            comboregimenfiscal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idCf = (int) opcionSeleccionada.getId();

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

    //Spinner para el listado de usos de CFDI
    public void cargarSpinnerUsoCfdi() {
        // Same grouping by four over ja6; the selection is stored in idusoCfdi and sent as
        // uso_cfdi.
        List<Opcion> listCps = new ArrayList<>();
        listCps.add(new Opcion("-1", "Uso de Cfdi..."));
        try {
            for (int i = 0; i < ja6.length(); i += 4) {
                listCps.add(new Opcion(ja6.getString(0 + i), ja6.getString(1 + i) + "-" + ja6.getString(2 + i)));
            }

            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCps);
            combousodecfdi.setAdapter(adapter2);

            combousodecfdi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idusoCfdi = (int) opcionSeleccionada.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Opcional. Puedes manejar el caso cuando no se selecciona ninguna opción.
                    idusoCfdi = -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on RESULT_OK, so a cancelled camera or recognizer leaves every field and preview
     * as it was. Codes 0 to 3 are the plate photo with reading, the plate photo without it, the
     * INE photo and the video; the other codes are the speech fields started by iniciarEntradVoz.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The camera wrote to rutaImagen1. A null decode means no readable image is there, and
            // the method returns before any preview or field changes.
            if (requestCode == 0) {

                // creamos un bitmap desde la ruta del archivo
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);
                // verificar si el bitmap se cargó correctamente
                if (bitmap == null) {
                    // Si bitmap es nulo, puede haber un problema con la ruta o el archivo
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                String txt = "";

                // Plate reading runs only when the model loaded: DetectarPlaca.reconocerPlaca
                // crops the plate and getTextFromImage reads it. Non-empty text fills the plate
                // field, which fires validarPlaca through the TextWatcher, and performClick on
                // btnHisto loads the plate history.
                if (modeloCargado) {

                    // reconocer la placa del auto usando el modelo de detección
                    Bitmap btmpDetectado = DetectarPlaca.reconocerPlaca(bitmap, objectDetectorClass, 1);
                    // leer texto de la imagen recortada
                    txt = DetectarPlaca.getTextFromImage(btmpDetectado, this);
                    // verificar si se obtuvo la placa
                    if (!txt.isEmpty()) {
                        // asignar el texto de la placa al EditText
                        editTextPlacas.setText(txt);
                        btnHisto.performClick();
                    } else if ("4".equals(Conf.getTipoNeg())) {

                        // When nothing was read and the business type is "4", the plate field gets
                        // the same date-time text that onResume builds.
                        Calendar fecha1 = Calendar.getInstance();
                        int anio1 = fecha1.get(Calendar.YEAR);
                        int mes1 = fecha1.get(Calendar.MONTH) + 1;
                        String mesf1;
                        if (mes1 > 9) {
                            mesf1 = String.valueOf(mes1);
                        } else {
                            mesf1 = "0" + mes1;
                        }
                        int dia1 = fecha1.get(Calendar.DAY_OF_MONTH);
                        String diaf1;
                        if (dia1 > 9) {
                            diaf1 = String.valueOf(dia1);
                        } else {
                            diaf1 = "0" + dia1;
                        }
                        int hora1 = fecha1.get(Calendar.HOUR_OF_DAY);
                        String horaf1;
                        if (hora1 > 9) {
                            horaf1 = String.valueOf(hora1);
                        } else {
                            horaf1 = "0" + hora1;
                        }

                        int min1 = fecha1.get(Calendar.MINUTE);
                        String minf1;
                        if (min1 > 9) {
                            minf1 = String.valueOf(min1);
                        } else {
                            minf1 = "0" + min1;
                        }

                        int seg1 = fecha1.get(Calendar.MINUTE);
                        String segf1;
                        if (seg1 > 9) {
                            segf1 = String.valueOf(seg1);
                        } else {
                            segf1 = "0" + seg1;
                        }

                        editTextPlacas.setText(diaf1 + "/" + mesf1 + "/" + anio1 + horaf1 + ":" + minf1);
                    }
                }
                Bitmap foto;
                // With OpenCV loaded, the photo goes through fechaHoraFoto before saving;
                // otherwise the decoded bitmap is saved as it is.
                if(opencvCargado) {
                    // crear una fecha con la fecha-hora estampado y la hora de la foto.
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                }else{
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }

                // guardar el bitmap en la misma ruta, sobrescribiendo la imagen original
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    // The file at rutaImagen1 is rewritten in JPEG format at quality 100; this
                    // rewritten file is what Registrar2 later uploads or queues.
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Mostrar la imagen en el ImageView
                linLayViewfoto1.setVisibility(View.VISIBLE);
                // After the preview, the plate entry, the check button and the video and register
                // buttons are revealed, with the video button following the getVideo option.
                imgView_foto1.setVisibility(View.VISIBLE);
                imgView_foto1.setImageBitmap(foto);

                linLayBtnsVideo_Registro.setVisibility(View.VISIBLE);

                if (Conf.getVideo().equals("0")) {
                    btnGrabarVideo.setVisibility(View.GONE);
                } else if (Conf.getVideo().equals("1")) {
                    btnGrabarVideo.setVisibility(View.VISIBLE);
                }

                linLayTxtPlaca.setVisibility(View.VISIBLE);

                linLayTxtAudioConvertidoPlacas.setVisibility(View.VISIBLE);

                linLayBotonCheck.setVisibility(View.VISIBLE);

                espacio1.setVisibility(View.VISIBLE);
                espacio2.setVisibility(View.VISIBLE);
            }

            if (requestCode == 1) {

                // Request 1 skips plate reading and stamping; for business type "4" the plate
                // field still gets the date-time text.
                if ("4".equals(Conf.getTipoNeg())) {

                    Calendar fecha1 = Calendar.getInstance();
                    int anio1 = fecha1.get(Calendar.YEAR);
                    int mes1 = fecha1.get(Calendar.MONTH) + 1;
                    String mesf1;
                    if (mes1 > 9) {
                        mesf1 = String.valueOf(mes1);
                    } else {
                        mesf1 = "0" + mes1;
                    }
                    int dia1 = fecha1.get(Calendar.DAY_OF_MONTH);
                    String diaf1;
                    if (dia1 > 9) {
                        diaf1 = String.valueOf(dia1);
                    } else {
                        diaf1 = "0" + dia1;
                    }
                    int hora1 = fecha1.get(Calendar.HOUR_OF_DAY);
                    String horaf1;
                    if (hora1 > 9) {
                        horaf1 = String.valueOf(hora1);
                    } else {
                        horaf1 = "0" + hora1;
                    }

                    int min1 = fecha1.get(Calendar.MINUTE);
                    String minf1;
                    if (min1 > 9) {
                        minf1 = String.valueOf(min1);
                    } else {
                        minf1 = "0" + min1;
                    }

                    int seg1 = fecha1.get(Calendar.MINUTE);
                    String segf1;
                    if (seg1 > 9) {
                        segf1 = String.valueOf(seg1);
                    } else {
                        segf1 = "0" + seg1;
                    }

                    editTextPlacas.setText(diaf1 + "/" + mesf1 + "/" + anio1 + horaf1 + ":" + minf1);
                }

                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);
                // verificar si el bitmap se cargó correctamente
                if (bitmap == null) {
                    // Si bitmap es nulo, puede haber un problema con la ruta o el archivo
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // usar el bitmap original directamente
                Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                Bitmap foto = bitmap;

                // guardar el bitmap en la misma ruta, sobrescribiendo la imagen original
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // mostrar la imagen en el ImageView
                linLayViewfoto1.setVisibility(View.VISIBLE);
                imgView_foto1.setVisibility(View.VISIBLE);
                imgView_foto1.setImageBitmap(foto);

                linLayBtnsVideo_Registro.setVisibility(View.VISIBLE);

                if (Conf.getVideo().equals("0")) {
                    btnGrabarVideo.setVisibility(View.GONE);
                } else if (Conf.getVideo().equals("1")) {
                    btnGrabarVideo.setVisibility(View.VISIBLE);
                }

                linLayTxtPlaca.setVisibility(View.VISIBLE);

                linLayTxtAudioConvertidoPlacas.setVisibility(View.VISIBLE);

                linLayBotonCheck.setVisibility(View.VISIBLE);

                espacio1.setVisibility(View.VISIBLE);
                espacio2.setVisibility(View.VISIBLE);
            }

            if (requestCode == 2) {

                // The INE result also writes the date-time text into the plate field for business
                // type "4", replacing any plate already typed.
                if ("4".equals(Conf.getTipoNeg())) {

                    Calendar fecha1 = Calendar.getInstance();
                    int anio1 = fecha1.get(Calendar.YEAR);
                    int mes1 = fecha1.get(Calendar.MONTH) + 1;
                    String mesf1;
                    if (mes1 > 9) {
                        mesf1 = String.valueOf(mes1);
                    } else {
                        mesf1 = "0" + mes1;
                    }
                    int dia1 = fecha1.get(Calendar.DAY_OF_MONTH);
                    String diaf1;
                    if (dia1 > 9) {
                        diaf1 = String.valueOf(dia1);
                    } else {
                        diaf1 = "0" + dia1;
                    }
                    int hora1 = fecha1.get(Calendar.HOUR_OF_DAY);
                    String horaf1;
                    if (hora1 > 9) {
                        horaf1 = String.valueOf(hora1);
                    } else {
                        horaf1 = "0" + hora1;
                    }

                    int min1 = fecha1.get(Calendar.MINUTE);
                    String minf1;
                    if (min1 > 9) {
                        minf1 = String.valueOf(min1);
                    } else {
                        minf1 = "0" + min1;
                    }

                    int seg1 = fecha1.get(Calendar.MINUTE);
                    String segf1;
                    if (seg1 > 9) {
                        segf1 = String.valueOf(seg1);
                    } else {
                        segf1 = "0" + seg1;
                    }

                    editTextPlacas.setText(diaf1 + "/" + mesf1 + "/" + anio1 + horaf1 + ":" + minf1);
                }

                // rutaImagen3 is checked, rewritten as JPEG in the same way as the plate photo,
                // and previewed in the INE row.
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen3);
                // verificar si el bitmap se cargó correctamente
                if (bitmap == null) {
                    // Si bitmap es nulo, puede haber un problema con la ruta o el archivo
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen3);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // usar el bitmap original directamente
                Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                Bitmap foto = bitmap;

                // guardar el bitmap en la misma ruta, sobrescribiendo la imagen original
                try (FileOutputStream fos = new FileOutputStream(rutaImagen3)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // mostrar la imagen en el ImageView
                linLayViewfotoine.setVisibility(View.VISIBLE);
                imgView_fotoine.setImageBitmap(foto);

            }

            //video
            if (requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    Log.e("Video", "LLega");
                    linLayVideo.setVisibility(View.VISIBLE);
                    espacio2.setVisibility(View.GONE);
                    espacio4.setVisibility(View.VISIBLE);

                    // The recorded file plays from videoUri, with a MediaController anchored to
                    // the view for playback controls.
                    videoView.setVideoURI(videoUri);
                    MediaController mediaController = new MediaController(this);
                    videoView.setMediaController(mediaController);
                    mediaController.setAnchorView(videoView);
                }
            }

            if (requestCode == TXT_DESCRIPCION && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Obtener texto actual y nuevo texto desde reconocimiento de voz
                String txtAnteriorDescripcion = editTextDescripcion.getText().toString().trim();
                // Only the first recognition hypothesis is used. The trim after joining drops the
                // separator when the field was empty, so "" plus " " plus "ROJO" gives "ROJO".
                String nuevoTexto = result.get(0).trim();
                // Concatenar al texto actual o usarlo si está vacío
                String textoFinal = (txtAnteriorDescripcion + " " + nuevoTexto).trim();
                // Mostrar texto actualizado
                editTextDescripcion.setText(textoFinal.trim());
            }

            if (requestCode == TXT_TELEFONO && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Phone speech is appended to the current text and every space is removed, so "55"
                // followed by "12 34" gives "551234"; setText then passes the result through the
                // field's filters.
                String txtAnteriorTelefono = " " + editTextTel.getText() + " " + result.get(0);
                editTextTel.setText(txtAnteriorTelefono.replace(" ", ""));
            }

            if (requestCode == TXT_TELEFONOC && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The client-form phone gets the same appending and space removal as the vehicle
                // phone.
                String txtAnteriorTelefono = " " + editTextTelC.getText() + " " + result.get(0);
                editTextTelC.setText(txtAnteriorTelefono.replace(" ", ""));
            }


            if (requestCode == TXT_CLIENTE && data != null) {
                // Recuperar el resultado del reconocimiento de voz (primer elemento de la lista)
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Obtener texto actual y nuevo texto desde reconocimiento de voz
                String txtAnterior = editTextCliente.getText().toString().trim();
                String nuevoTexto = result.get(0).trim();
                // Concatenar al texto actual o usarlo si está vacío
                String textoFinal = (txtAnterior + " " + nuevoTexto).trim();
                // Mostrar texto actualizado
                editTextCliente.setText(textoFinal.trim());
            }


            if (requestCode == TXT_OBJETOS_VALOR && data != null) {
                // Recuperar el resultado del reconocimiento de voz (primer elemento de la lista)
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Obtener texto actual y nuevo texto desde reconocimiento de voz
                String txtAnterior = txtEntradaVoz.getText().toString().trim();
                // txtEntradaVoz carries an AllCaps filter, so the appended text is upper-cased
                // when set even though it is not converted here.
                String nuevoTexto = result.get(0).trim();
                // Concatenar al texto actual o usarlo si está vacío
                String textoFinal = (txtAnterior + " " + nuevoTexto).trim();
                // Mostrar texto actualizado
                txtEntradaVoz.setText(textoFinal.trim());
            }

            if (requestCode == TXT_PLACAS && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Unlike description or phone, plate speech replaces the field: spaces are removed
                // and letters upper-cased, so "abc 123" becomes "ABC123". txtAnteriorPlacas is
                // built only for the log. Setting the text triggers validarPlaca.
                String txtAnteriorPlacas = " " + editTextPlacas.getText() + " " + result.get(0);
                Log.e("text", txtAnteriorPlacas);
                editTextPlacas.setText(result.get(0).trim().replace(" ", "").toUpperCase());
            }

            if (requestCode == TXT_RFCC && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // RFC speech also replaces the field; when the text is set, the field's
                // 13-character filter truncates a longer result.
                String txtAnteriorRfc = " " + editTextRfcC.getText() + " " + result.get(0);
                Log.e("text", txtAnteriorRfc);
                editTextRfcC.setText(result.get(0).trim().replace(" ", "").toUpperCase());
            }

            if (requestCode == TXT_RAZON_SOCIAL && data != null) {
                // Recuperar el resultado del reconocimiento de voz (primer elemento de la lista)
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Obtener texto actual y nuevo texto desde reconocimiento de voz
                String txtAnteriorRs = editTextRsC.getText().toString().trim();
                // Razón social and client-name speech are upper-cased and appended, like the other
                // free-text fields.
                String nuevoTexto = result.get(0).trim().toUpperCase();
                // Concatenar al texto actual o usarlo si está vacío
                String textoFinal = (txtAnteriorRs + " " + nuevoTexto).trim();
                // Mostrar texto actualizado
                editTextRsC.setText(textoFinal.trim());
            }


            if (requestCode == TXT_NOMBREC && data != null) {
                // Recuperar el resultado del reconocimiento de voz (primer elemento de la lista)
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Obtener texto actual y nuevo texto desde reconocimiento de voz
                String txtAnteriorN = editTextNombreC.getText().toString().trim();
                String nuevoTexto = result.get(0).trim().toUpperCase();
                // Concatenar al texto actual o usarlo si está vacío
                String textoFinal = (txtAnteriorN + " " + nuevoTexto).trim();
                // Mostrar texto actualizado
                editTextNombreC.setText(textoFinal.trim());
            }

            if (requestCode == TXT_CP && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // CP speech replaces the field with spaces removed, as RFC speech does.
                String txtAnteriorRfc = " " + editTextcpC.getText() + " " + result.get(0);
                Log.e("text", txtAnteriorRfc);
                editTextcpC.setText(result.get(0).trim().replace(" ", "").toUpperCase());
            }
        }
    }

    /**
     * Inflates menu_main into the options menu; returning true has the menu displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    //Dialogo de alerta
    public void Validacion(final int Ids) {
        // Asks for confirmation before registering. The positive button shows the loading view and
        // calls Registrar with Ids; the negative one re-enables the register button through
        // habilitarBotones.
        AlertaValet.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                loadingProcess.show();
                Registrar(Ids);
            }

            @Override
            public void onNegativeClick() {
                habilitarBotones(); // Habilita botones y oculta el loading process
            }
        }, Global.getTituloAlerta(), "¿ Desea registrar el auto ?", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);

    }

    // consulta el historial de la placa
    public void historial() {
        // Posts the plate typed at send time with the valet and business ids. This joiner replaces
        // " ][ " with spaces around it, unlike the other requests. "error" becomes ["0","","",""],
        // a visit count of 0 with empty description and client. An unparsable body throws a
        // RuntimeException out of the listener. historial_relleno then fills the form.
        String URL = "https://servidor.example/app/t_39.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String arreglo = response.replace(" ][ ", ",");

                if (arreglo.equals("error")) {

                    String[] $arreglo = {"0", "", "", ""};

                    try {
                        ja4 = new JSONArray($arreglo);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                } else if (arreglo.length() > 0) {
                    try {
                        ja4 = new JSONArray(arreglo);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                }

                historial_relleno();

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
                //parametros que se enviaran por post
                params.put("placas", editTextPlacas.getText().toString());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    //Banderar relleno para la ventana de editex
    public void historial_relleno() {
        // Reads ja4 by position: index 3 into the client field when that option is on, index 1
        // into the description and index 0, the visit count, into visitas. With Preentrada on, a
        // count other than "0" shows the history block and calls historial2, while a count of "0"
        // hides the visits row and the history block.
        try {
            if (Conf.getCliente().equals("1")) {
                editTextCliente.setText(ja4.getString(3));
            }

            Conf.getWhat().equals("1");
            editTextDescripcion.setText(ja4.getString(1));

            visitas.setText(ja4.getString(0));

            if (Conf.getPreentrada().equals("1")) {
                if (!ja4.getString(0).equals(0) && !ja4.getString(0).equals("0")) {
                    // Mostrar opciones
                    MostrarOpciones2(true);
                    linLayBtnOcultarOpciones2.setVisibility(View.VISIBLE);
                    espacioTxtHistorial1.setVisibility(View.VISIBLE);
                    linLayTabla.setVisibility(View.VISIBLE);

                    historial2();

                } else {
                    linLayTxtVisitas.setVisibility(View.GONE);
                    espacioTxtVisitas.setVisibility(View.GONE);

                    linLayBtnOcultarOpciones2.setVisibility(View.GONE);
                    espacioTxtHistorial1.setVisibility(View.GONE);
                    linLayTabla.setVisibility(View.GONE);
                    espacioTxtHistorial2.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //historial de placa
    public void historial2() {
        // Fetches earlier records for the plate and hides the loading view on both outcomes. A
        // body of "error" in any letter case clears ja3 and sets texto before llenado builds an
        // empty grid; an unparsable body is logged and leaves the grid as it was.
        String URL = "https://servidor.example/app/t_38_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                String arreglo = response.replace("][", ",");

                if (arreglo.equalsIgnoreCase("error")) {
                    texto = "No existen tareas anteriores";
                    ja3 = null;
                    llenado();
                } else if (arreglo.length() > 0) {
                    try {
                        ja3 = new JSONArray(arreglo);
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
                //parametros que se enviaran por post
                params.put("placas", editTextPlacas.getText().toString());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    //llenado de grid view historial
    public void llenado() {

        // Creando concepto
        ArrayList<RecibirClassGrid> concepto = new ArrayList<RecibirClassGrid>();

        // sin historial (respuesta de error) la lista queda vacía
        for (int i = 0; ja3 != null && i < ja3.length(); i += 3) {
            // ja3 is read three values per record: the first is the record id and the third the
            // date shown after "Fecha :", in a fixed blue. Six values give two items, and a null
            // ja3 gives none.
            try {
                String color = "#3350FA";
                concepto.add(new RecibirClassGrid(color, "Fecha :" + ja3.getString(i + 2), ja3.getString(i + 0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Lista de adaptador
        ListAdapter miAdaptador = new adaptador_ListaRegistro(this, R.layout.activity_conceptos_lista3, concepto) {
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
                    // Agregar OnItemClickListener aquí
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // This listener is set again each time a row is bound; each copy does the
                        // same thing. A click at position p reads value p times 3 of ja3 at click
                        // time, stores it with the plate and menu "1" in Conf, and opens
                        // detalleconceptos, so position 1 uses value 3.
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Obtener el elemento seleccionado
                            int posicion = position * 3;

                            try {
                                Conf.setUsuPlacas(ja3.getString(0 + posicion));
                                Conf.setPlacas(editTextPlacas.getText().toString());
                                Conf.setMenu("1");
                                Intent intent = new Intent(getApplicationContext(), detalleconceptos.class);
                                startActivity(intent);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        };

        // Asignar el adaptador al GridView
        gridList.setAdapter(miAdaptador);

    }

    //registrar
    public void Registrar(final int Id) {

        // Checks in order: a plate that is empty, a single space or N/A; with the client option
        // on, a missing client for radioButton1 or an empty name for radioButton2; a non-empty
        // client phone failing PhoneNumberValidator; a business id of "0"; and, with getWhat or
        // getMesj on, a non-empty vehicle phone failing the validator. The first failure
        // re-enables the register button and shows its message; passing every check posts the car.
        telefonos = editTextTel.getText().toString();
        telefonos2 = editTextTelC.getText().toString();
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
        } else if (("1").equals(Conf.getCliente()) && radioGroup.getCheckedRadioButtonId() == R.id.radioButton1 && idC == -1) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Selecciona un Cliente");
        } else if (("1").equals(Conf.getCliente()) && radioGroup.getCheckedRadioButtonId() == R.id.radioButton2 && editTextNombreC.getText().toString().trim().isEmpty()) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Registe Nombre del Cliente");
        } else if (!telefonos2.trim().isEmpty() && !PhoneNumberValidator.isValidPhoneNumber(String.valueOf(telefonos2))) {
            loadingProcess.cancel();
            habilitarBotones();
            // The dialog's positive button focuses the client phone and forces the soft keyboard
            // open so that the number can be corrected.
            AlertaRecibir.showCustomDialog(this, new DialogCallback() {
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
            }, "", "Número de teléfono inválido. Por favor ingrese uno con el siguiente formato: ", "1234567890", "");

        } else if (Conf.getComercio().equals("0")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Selecciona un Comercio");
        } else if ((Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) && !telefonos.trim().isEmpty() && !PhoneNumberValidator.isValidPhoneNumber(String.valueOf(telefonos))) {
            loadingProcess.cancel();
            habilitarBotones();
            AlertaRecibir.showCustomDialog(this, new DialogCallback() {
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
            }, "", "Número de teléfono inválido. Por favor ingrese uno con el siguiente formato: ", "1234567890", "");
        } else {
            String URL = "https://servidor.example/app/auto1_1.php";
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An "error" body offers either a retry, which runs Registrar again with the
                    // current foto value and repeats the checks, or a return to the dashboard that
                    // finishes this screen. Any other body is taken as the new car's id in ja1,
                    // and the second step starts.
                    if (response.equals("error")) {
                        loadingProcess.cancel();
                        AlertaValet.showCustomDialog(Recibir2.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                Registrar(foto);
                            }

                            @Override
                            public void onNegativeClick() {
                                Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }, Global.getTituloAlerta(), "Registro de Auto No Exitoso", Global.getTextoBtnReintentar(), Global.getTextoBtnSalir(), true, true);
                    } else {
                        ja1 = response;
                        Registrar2(Id);
                    }
                }
            }, new Response.ErrorListener() {
                // A network error re-enables the button and shows alertaErrorAlRegistrar without
                // retrying.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", "Error: " + error.toString());
                    loadingProcess.cancel();
                    habilitarBotones();
                    alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // ==== Validaciones ====
                    nombreImagenAuto = imageMapArray.size() > 0 ? nombreImagenAuto : "";

                    // validar check
                    boolean checkInspecEfectVox = checkEfect.isChecked();

                    //validar los datos de objetos de valor PENDIENTE...
                    if (Conf.getObjetos().equals("1")) {
                        // Valuables text is sent only with that option on. danios follows its own
                        // option in the same way and stays empty when no cell was marked, because
                        // nombreImagenAuto was cleared just above.
                        objp = txtEntradaVoz.getText().toString().trim();
                    } else {
                        String textobjp = "";
                        objp = textobjp.toString().trim();
                    }

                    //validar los datos de daños del auto
                    if (Conf.getDanios().equals("1")) {
                        danios = nombreImagenAuto;
                    } else {
                        String textdanios = "";
                        danios = textdanios.toString().trim();
                    }

                    if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                        numero = editTextTel.getText().toString().trim();
                    } else {
                        numero = "";
                    }

                    // condición para saber que seleccion se hace en menú Cliente
                    if (Conf.getCliente().equals("1")) {
                        // tipoC "1" sends the spinner's idC as cliente; tipoC "2" sends the typed
                        // name.
                        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
                            cliente = String.valueOf(idC);
                            tipoC = "1";
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                            cliente = editTextNombreC.getText().toString().trim();
                            tipoC = "2";
                        }

                        // The telefono parameter below is filled from numero2, the client-form
                        // phone, which is empty when the client option is off.
                        numero2 = editTextTelC.getText().toString().trim();
                        rfc = editTextRfcC.getText().toString().trim();
                        rs = editTextRsC.getText().toString().trim();
                        // Spinner ids are sent as text, "-1" when nothing was selected.
                        rf = String.valueOf(idCf);
                        usocfdi = String.valueOf(idusoCfdi);
                        cp = editTextcpC.getText().toString().trim();
                    } else {
                        // With the client option off, tipoC is "0" and each of the other client
                        // values is empty.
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
                    // foto1, foto2 and ine carry the remote names of the plate photo, video and
                    // INE photo, each empty if that capture was never started; foto3 is always
                    // empty and pago always "0".
                    params.put("foto1", nombreImagen1);
                    params.put("foto2", nombreVideo);
                    params.put("foto3", "");
                    params.put("objetos_perdidos", objp);
                    params.put("foto_auto", danios);
                    params.put("pago", "0");
                    params.put("telefono", numero2);
                    params.put("cliente", cliente);
                    params.put("tipoC", tipoC);
                    params.put("rfc", rfc);
                    params.put("razon_social", rs);
                    params.put("regimen_fiscal", rf);
                    params.put("uso_cfdi", usocfdi);
                    params.put("cp", cp);
                    params.put("ine", nombreImagen3);

                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * The second registration step failed: Reintentar repeats only that step, so the car created
     * by the first one is not created again; Salir returns to the dashboard.
     */
    private void registroNoExitoso(final int Id) {
        loadingProcess.cancel();
        AlertaValet.showCustomDialog(Recibir2.this, new DialogCallback() {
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
        }, Global.getTituloAlerta(), "Registro de Auto No Exitoso", Global.getTextoBtnReintentar(), Global.getTextoBtnSalir(), true, true);
    }

    /**
     * Posts the accessory checklist for the car id in ja1. On success it stores the ids and the
     * plate in Conf, then sends the files and calls terminar. On "error" or a network error it
     * goes to registroNoExitoso.
     */
    public void Registrar2(int Id) {
        String URL = "https://servidor.example/app/auto26.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("error")) {
                    registroNoExitoso(Id);
                } else {
                    ja2 = response;
                    Conf.setUsuPlacas(ja1);
                    Conf.setUsuPlacas2(editTextPlacas.getText().toString().trim());
                    Conf.setLink(ja2);
                    Conf.setPlacas(editTextPlacas.getText().toString().trim());

                    // When the pending background count has reached Global_info's limit, the files
                    // are uploaded to Firebase Storage right away; below it, they are added to the
                    // offline queue for subirFotos. Id 1 sends the plate photo, Id 2 the video
                    // plus the plate photo when its path is set, and Id 0 neither. The INE and
                    // damage images follow foto2 and imageMapArray in both branches.
                    if (Global_info.getCantidadFotosEnEsperaEnSegundoPlano(Recibir2.this) >= Global_info.getLimiteFotosSegundoPlano()) {

                        if (Id == 1) {
                            //****foto1***
                            uploadFotoPlaca();
                        } else if (Id == 2) {

                            //***foto1***
                            if (!rutaImagen1.isEmpty()) {
                                uploadFotoPlaca();
                            }
                            //**foto2**
                            uploadVideo();
                        }

                        if (foto2 == 3) {
                            //**** foto INE ****
                            uploadFotoINE();
                        }

                        if (imageMapArray.size() > 0) {
                            //****foto2***
                            uploadFotoGolpesAuto();
                        }

                    } else {
                        // Queued rows carry the local file path and the remote path, Nip +
                        // "/auto/" + name, with tipo 0 for an image and 1 for a video. For Id 2,
                        // the photo and the video are each queued when their path is set.
                        if (Id == 1) {
                            // insertar imagen
                            if (!rutaImagen1.isEmpty()) {
                                ContentValues val_img1 = ValuesImagen(nombreImagen1, Conf.getNip() + "/auto/" + nombreImagen1.trim(), rutaImagen1, 0);
                                // The row goes to the provider behind URI_CONTENIDO_FOTOS_OFFLINE;
                                // terminar starts subirFotos when rows are waiting.
                                getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img1);
                            }
                        } else if (Id == 2) {
                            if (!rutaImagen1.isEmpty()) {
                                // insertar imagen
                                ContentValues val_img1 = ValuesImagen(nombreImagen1, Conf.getNip() + "/auto/" + nombreImagen1.trim(), rutaImagen1, 0);
                                getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img1);
                            }
                            if (!rutaVideo.isEmpty()) {
                                // insertar video
                                ContentValues val_img2 = ValuesImagen(nombreVideo, Conf.getNip() + "/auto/" + nombreVideo.trim(), rutaVideo, 1);
                                getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img2);
                            }
                        }

                        // The INE row uses the /ine/ storage path, the same path that
                        // uploadFotoINE uses.
                        if (foto2 == 3) {
                            // insertar foto INE
                            getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, ValuesImagen(nombreImagen3, Conf.getNip() + "/ine/" + nombreImagen3.trim(), rutaImagen3, 0));
                        }

                        // insertar imagen de los golpes del auto
                        if (imageMapArray.size() > 0) {
                            // The damage row points at the local imgGolpesAuto.png saved when the
                            // register button was pressed, under the random remote name.
                            ContentValues val_img_auto = ValuesImagen(nombreImagenAuto, Conf.getNip() + "/auto/" + nombreImagenAuto.trim(), rutaImagenAuto, 0);
                            getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img_auto);
                        }
                    }
                    terminar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Error: " + error.toString());
                registroNoExitoso(Id);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // gasolinab is the raw slider position from 0 to 8. Each checkbox becomes "1" or
                // "0", and km is parsed as a double, so "12" is sent as "12.0" and an empty field
                // as "0.0".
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
                if (texto.isEmpty()) {
                    kmb = 0;
                } else {
                    kmb = Double.parseDouble(texto);
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("idauto", ja1);
                params.put("idvalet", Conf.getUsuValet().trim());
                params.put("idcomercio", Conf.getComercio());
                // The concepto text joins Conf's name, the business name and the folio from ja1
                // into a single string.
                params.put("concepto", "VP: " + Conf.getNombre() + " Comcerio: " + Conf.getComercioNombre() + " Folio:" + ja1);
                params.put("tarifa", Conf.getTarifa());
                params.put("accesorios", Conf.getAccesorios());

                // The checklist values are added only with the accessories option on, while the
                // accesorios flag itself is sent in both cases.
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

    /**
     * Builds one offline queue row: titulo is the remote file name, direccionFirebase the storage
     * path, rutaDispositivo the local file, and tipo 0 for an image or 1 for a video, as the
     * callers pass them.
     */
    public ContentValues ValuesImagen(String titulo, String DireccionFirebase, String rutaDispositivo, int tipo) {
        ContentValues values = new ContentValues();
        values.put("titulo", titulo);
        values.put("direccionFirebase", DireccionFirebase);
        values.put("rutaDispositivo", rutaDispositivo);
        values.put("tipo", tipo);

        return values;
    }

    //storage
    FirebaseStorage storage;
    /**
     * storage and storageReference are set in onCreate; the upload methods build child paths from
     * storageReference.
     */
    StorageReference storageReference;

    public void uploadFotoPlaca() {

        // Stored under Nip + "/auto/" + name. The upload runs without being awaited: success does
        // nothing, failure shows a toast and queues the file for subirFotos, and terminar finishes
        // the activity right after the uploads start.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen1);
        // The local file is uploaded from a file Uri of rutaImagen1. On failure, this handler
        // queues the same row that the offline branch of Registrar2 would insert.
        Uri file1 = Uri.fromFile(new File(rutaImagen1));
        UploadTask uploadTask1 = mountainImagesRef.putFile(file1);

        uploadTask1.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        Toast.makeText(Recibir2.this, "Fallado", Toast.LENGTH_SHORT).show();
                        getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, ValuesImagen(nombreImagen1, Conf.getNip() + "/auto/" + nombreImagen1.trim(), rutaImagen1, 0));
                        pd2.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    }
                });
    }

    /**
     * Same unawaited pattern as uploadFotoPlaca for the video at rutaVideo; a failure queues it
     * with tipo 1 and dismisses pd4.
     */
    public void uploadVideo() {

        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo);
        Uri file2 = Uri.fromFile(new File(rutaVideo));
        UploadTask uploadTask2 = mountainImagesRef.putFile(file2);

        uploadTask2.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        Toast.makeText(Recibir2.this, "Fallado", Toast.LENGTH_SHORT).show();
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
     * Uploads the local imgGolpesAuto.png under the random nombreImagenAuto name; a failure queues
     * it as an image and dismisses pd3.
     */
    public void uploadFotoGolpesAuto() {

        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagenAuto);
        Uri file3 = Uri.fromFile(new File(rutaImagenAuto));
        UploadTask uploadTask3 = mountainImagesRef.putFile(file3);

        uploadTask3.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        Toast.makeText(Recibir2.this, "Fallado", Toast.LENGTH_SHORT).show();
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
     * Uploads the INE photo under the /ine/ folder instead of /auto/; a failure queues it with
     * that same path and dismisses pd2.
     */
    public void uploadFotoINE() {

        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/ine/" + nombreImagen3);
        Uri file1 = Uri.fromFile(new File(rutaImagen3));
        UploadTask uploadTask1 = mountainImagesRef.putFile(file1);

        uploadTask1.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        Toast.makeText(Recibir2.this, "Fallado", Toast.LENGTH_SHORT).show();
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
     * Starts subirFotos when rows are waiting and the service is not already running, which covers
     * files that Registrar2 queued just before. It then hides the loading view, shows the success
     * toast, sets the menu and car status flags to "1" in Conf, opens RegistroConcepto and
     * finishes, without waiting for any direct upload.
     */
    private void terminar() {
        if (Global_info.getCantidadFotosEnEsperaEnSegundoPlano(this) > 0 && !servicioFotos()) {
            Intent cargarFotos = new Intent(this, subirFotos.class);
            startService(cargarFotos);
        }

        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(this, "Registro de Auto Exitosa");

        String usuPlacas = Conf.getUsuPlacas();
        String Placas = Conf.getPlacas();
        Conf.setMenu("1");
        Conf.setEstatusAuto("1");

        Intent i = new Intent(getApplicationContext(), RegistroConcepto.class);
        startActivity(i);
        finish();
    }

    /**
     * Looks for subirFotos among the running services by class name. getRunningServices is
     * deprecated and on recent Android versions reports only the caller's own services, which
     * still includes subirFotos because this app starts it.
     */
    public boolean servicioFotos() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo servicio : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (subirFotos.class.getName().equals(servicio.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // ==== Habilitar botones de la pantalla ====
    private void habilitarBotones() {
        // Cancels the loading view, re-enables the register button and sets its image back with
        // state 1, the counterpart of the 0 set when it was pressed.
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Dismisses pd, then shows texto in a general alert whose button callbacks are empty.
     */
    public void alertaErrorAlRegistrar(String texto) {
        pd.dismiss();
        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        }, "", texto, true, false);
    }
    /**
     * After the default back handling, opens ListaRegistro and finishes this screen, so going back
     * leads to the list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), ListaRegistro.class);
        startActivity(intent);
        finish();
    }
}
