/*
 * Reads a barcode or QR code from an image. onCreate either decodes the image at the Intent's Uri
 * or starts the camera, which writes a picture to a FileProvider Uri that onActivityResult then
 * loads. Both paths end in leerCodigo, which binarizes the pixels and tries ZXing's
 * MultiFormatReader, and then in entregar. entregar cancels when no code is found and otherwise
 * hands the text to devolverCodigo, which subclasses override. rutaFoto is the one piece of state
 * that has to outlive the camera, so it is saved with the instance state.
 */
package mx.rendadex.techelkm.Conceptos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import mx.rendadex.techelkm.Configuracion;

/**
 * Lector de códigos (de barras o QR) con la cámara: toma una foto (o lee la imagen cuya Uri trae el
 * Intent) y decodifica con ZXing el código que contiene. Esta pantalla, la del menú de
 * ListaConceptos, guarda el código en Configuracion (setCodigo) y abre RegistroConcepto, que lo pone
 * en el campo del concepto. LectorConcepto2 y LectorConcepto3 devuelven el código con setResult.
 */
public class LectorConcepto extends AppCompatActivity {

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE_FOTO = 1;
    private String rutaFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // La cámara sigue abierta: su resultado llega a onActivityResult.
            rutaFoto = savedInstanceState.getString("rutaFoto");
            // Returning keeps a recreated Activity from starting a second camera or decoding the
            // Intent's image again.
            return;
        }
        if (getIntent().getData() != null) {
            entregar(leerCodigo(cargarImagen(getIntent().getData())));
        } else {
            tomarFoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("rutaFoto", rutaFoto);
    }

    private void tomarFoto() {
        // The same file name is reused each time, so a new photo overwrites the previous one.
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "imgCodigo.png");
        rutaFoto = foto.getAbsolutePath();
        // The authority has to match a provider declared as the package name plus ".provider", or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent captura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captura.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write to and read the content Uri, which it cannot do
        // without them.
        captura.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(captura, REQUEST_CODE_FOTO);
        } catch (ActivityNotFoundException e) {
            Log.e("LECTOR", e.toString());
            Toast.makeText(this, "No hay cámara disponible", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_FOTO) {
            return;
        }
        // Any result other than RESULT_OK, including the user backing out of the camera, finishes
        // with RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap foto;
        if (data != null && data.getData() != null) {
            foto = cargarImagen(data.getData());
        } else if (data != null && data.getParcelableExtra("data") instanceof Bitmap) {
            // Sin EXTRA_OUTPUT la cámara devuelve una miniatura.
            foto = data.getParcelableExtra("data");
        } else {
            // This is the fallback when the result carries neither a Uri nor a thumbnail: it reads
            // the file the camera was asked to write. A missing file yields null and ends as "no
            // code found".
            foto = BitmapFactory.decodeFile(rutaFoto);
        }
        entregar(leerCodigo(foto));
    }

    private Bitmap cargarImagen(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data that is not an image. Read or permission failures
            // also give null, and every one of these ends as "no code found".
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.e("LECTOR", e.toString());
            return null;
        }
    }

    /**
     * Texto del código de la imagen, o null si no tiene ninguno que ZXing pueda leer.
     */
    static String leerCodigo(Bitmap imagen) {
        if (imagen == null) {
            return null;
        }
        int ancho = imagen.getWidth();
        int alto = imagen.getHeight();
        // RGBLuminanceSource takes packed ARGB ints, so a 1000 by 800 photo fills 800,000 of them
        // here.
        int[] pixeles = new int[ancho * alto];
        imagen.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search the image more thoroughly, at the cost of speed.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(ancho, alto, pixeles))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void entregar(String codigo) {
        if (codigo == null) {
            Toast.makeText(this, "No se encontró ningún código en la foto", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A found code always goes to devolverCodigo, the one step subclasses replace.
        devolverCodigo(codigo);
    }

    /**
     * Lo que se hace con el código leído.
     */
    protected void devolverCodigo(String codigo) {
        // The code reaches RegistroConcepto through Configuracion rather than an Intent extra.
        // finish then takes the reader off the back stack.
        Configuracion Conf = new Configuracion(this);
        Conf.setCodigo(codigo);
        Intent i = new Intent(getApplicationContext(), RegistroConcepto.class);
        startActivity(i);
        finish();
    }
}
