/*
 * Wraps a TensorFlow Lite interpreter for one detection query. The constructor loads the model and
 * labels once. mejorCaja scales each image to the model's square input, fills the input buffer as
 * float or byte depending on the model, and runs it. From the first count results it keeps the
 * best match for one class and maps its box back to the image's pixels.
 */
package mx.rendadex.techelkm.detectPlaca;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plate detector: a TensorFlow Lite SSD model (outputs: boxes, classes, scores, count) and its
 * label list, both read from the app's assets. The constructor throws IOException when an asset
 * is missing or TensorFlow Lite cannot start (its native library only ships for Android
 * devices), so the callers fall back to taking photos without plate recognition.
 */
public class objectDetectorClass {

    /**
     * Results scoring below 0.5 are ignored even when they have the right class.
     */
    private static final float PUNTAJE_MINIMO = 0.5f;

    private final Interpreter interpreter;
    private final List<String> etiquetas = new ArrayList<>();
    private final int tamanoEntrada;

    /**
     * tamanoEntrada must equal the side of the model's square input; the buffer size in mejorCaja
     * is derived from it.
     */
    public objectDetectorClass(AssetManager assets, String modelo, String archivoEtiquetas, int tamanoEntrada) throws IOException {
        this.tamanoEntrada = tamanoEntrada;
        ByteBuffer buffer;
        try (InputStream entrada = assets.open(modelo)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] bufer = new byte[16384];
            int leidos;
            while ((leidos = entrada.read(bufer)) != -1) {
                bytes.write(bufer, 0, leidos);
            }
            // The interpreter is given a direct buffer in native byte order, rewound so it reads
            // the model from its first byte.
            buffer = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
            buffer.put(bytes.toByteArray());
            buffer.rewind();
        }
        // One label per line, trimmed and read in the platform's default charset; a label's line
        // index is its class number.
        try (BufferedReader lector = new BufferedReader(new InputStreamReader(assets.open(archivoEtiquetas)))) {
            String linea;
            while ((linea = lector.readLine()) != null) {
                etiquetas.add(linea.trim());
            }
        }
        // LinkageError also catches a missing native library; turning it into IOException gives
        // callers a single exception type to handle.
        try {
            interpreter = new Interpreter(buffer);
        } catch (LinkageError | RuntimeException e) {
            throw new IOException("No se pudo iniciar TensorFlow Lite", e);
        }
    }

    /**
     * The highest-scoring box of the given class (index in the label list) with a score of at
     * least 0.5, in the bitmap's pixels; null when there is none.
     */
    RectF mejorCaja(Bitmap imagen, int clase) {
        // The image is stretched to a square without keeping its aspect ratio; the output boxes
        // are fractions of the image, so they still map back to the original.
        Bitmap escalada = Bitmap.createScaledBitmap(imagen, tamanoEntrada, tamanoEntrada, true);
        int[] pixeles = new int[tamanoEntrada * tamanoEntrada];
        escalada.getPixels(pixeles, 0, tamanoEntrada, 0, 0, tamanoEntrada, tamanoEntrada);
        boolean flotante = interpreter.getInputTensor(0).dataType() == DataType.FLOAT32;
        // With a 300 px input this is 300 × 300 × 3 = 270000 bytes for a quantized model and four
        // times that for a float one.
        ByteBuffer entrada = ByteBuffer.allocateDirect(pixeles.length * 3 * (flotante ? 4 : 1)).order(ByteOrder.nativeOrder());
        for (int pixel : pixeles) {
            // Shifts of 16, 8 and 0 take red, green and blue from the ARGB pixel; alpha is
            // dropped.
            for (int desplazamiento = 16; desplazamiento >= 0; desplazamiento -= 8) {
                int canal = (pixel >> desplazamiento) & 0xFF;
                if (flotante) {
                    // Float input is scaled to -1..1: a channel of 0 gives -1, 127.5 gives 0 and
                    // 255 gives 1.
                    entrada.putFloat((canal - 127.5f) / 127.5f);
                } else {
                    entrada.put((byte) canal);
                }
            }
        }
        entrada.rewind();

        // Output 0 has shape [1, N, 4], so N is the most detections the model returns, and every
        // output array is sized to it.
        int maximo = interpreter.getOutputTensor(0).shape()[1];
        float[][][] cajas = new float[1][maximo][4];
        float[][] clases = new float[1][maximo];
        float[][] puntajes = new float[1][maximo];
        float[] cantidad = new float[1];
        // The map keys must follow the model's output order: boxes, classes, scores, count.
        Map<Integer, Object> salidas = new HashMap<>();
        salidas.put(0, cajas);
        salidas.put(1, clases);
        salidas.put(2, puntajes);
        salidas.put(3, cantidad);
        interpreter.runForMultipleInputsOutputs(new Object[]{entrada}, salidas);

        int mejor = -1;
        // Only the first count entries hold results; the min keeps a count larger than N from
        // overrunning the arrays.
        for (int i = 0; i < Math.min(maximo, (int) cantidad[0]); i++) {
            // The class is compared after truncation, so 0.0 matches class 0. A strictly higher
            // score is needed to replace the current best, so the first of two equal scores wins.
            if ((int) clases[0][i] == clase && puntajes[0][i] >= PUNTAJE_MINIMO && (mejor < 0 || puntajes[0][i] > puntajes[0][mejor])) {
                mejor = i;
            }
        }
        if (mejor < 0) {
            return null;
        }
        Log.d("objectDetectorClass", (clase < etiquetas.size() ? etiquetas.get(clase) : "clase " + clase) + ": " + puntajes[0][mejor]);
        // Boxes come as ymin, xmin, ymax, xmax, from 0 to 1.
        float[] caja = cajas[0][mejor];
        // For a 1000 × 800 image, a box of 0.2, 0.1, 0.4, 0.5 becomes left 100, top 160, right
        // 500, bottom 320.
        return new RectF(caja[1] * imagen.getWidth(), caja[0] * imagen.getHeight(),
                caja[3] * imagen.getWidth(), caja[2] * imagen.getHeight());
    }
}
