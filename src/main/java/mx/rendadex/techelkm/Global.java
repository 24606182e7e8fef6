/*
 * Keeps app-wide static values in one place: session fields that start empty, the Spanish alert
 * title and button labels, the photo-on-receive flag, the version string and the loading texts.
 * The getters only return these fields. The fields are public and non-final, so any code can
 * reassign them and every reader in the process then sees the new value.
 */
package mx.rendadex.techelkm;

public class Global {

    /**
     * Session values start as empty strings.
     */
    public static String TOKEN = "";
    public static String EMAIL = "";
    public static String USER = "";
    public static String PASS = "";


    public static String TITULO_ALERTA = "Alerta";
    public static String TEXTO_BTN_POSITIVO = "Aceptar";
    public static String TEXTO_BTN_NEGATIVO = "Cancelar";
    public static String TEXTO_BTN_CERRAR = "Cerrar";
    public static String TEXTO_BTN_MODIFICAR = "Modificar";
    public static String TEXTO_BTN_REINTENTAR = "Reintentar";
    public static String TEXTO_BTN_SALIR = "Salir";

    /**
     * Private, so they can be read only through getTexto1Imagenes and getTexto2Imagenes.
     */
    private static String TEXTO1_IMAGENES = "Cargando fotografía";
    private static String TEXTO2_IMAGENES = "Fotografía pendiente por subir";

    /**
     * Starts true; setTomarFotoRecibirAuto changes it for the whole process.
     */
    public static boolean TOMAR_FOTO_RECIBIR_AUTO = true;

    /**
     * Holds the same text as BuildConfig.VERSION_NAME, leading space included, but nothing links
     * the two, so each must be edited separately.
     */
    public static String VERSION_APP= " 74.89.99";
    public static String CONEXION1= "Actualizando Datos ...";
    public static String CONEXION2= "Actualizando Datos ...";

    public static boolean getTomarFotoRecibirAuto() {
        return TOMAR_FOTO_RECIBIR_AUTO;
    }

    public static void setTomarFotoRecibirAuto(boolean tomarFotoRecibirAuto) {
        TOMAR_FOTO_RECIBIR_AUTO = tomarFotoRecibirAuto;
    }


    public static String getTexto1Imagenes() {
        return TEXTO1_IMAGENES;
    }

    public static String getTexto2Imagenes() {
        return TEXTO2_IMAGENES;
    }

    public static String getTituloAlerta() {
        return TITULO_ALERTA;
    }

    public static String getTextoBtnPositivo() {
        return TEXTO_BTN_POSITIVO;
    }

    public static String getTextoBtnCerrar() {
        return TEXTO_BTN_CERRAR;
    }

    public static String getTextoBtnNegativo() {
        return TEXTO_BTN_NEGATIVO;
    }

    public static String getTextoBtnModificar() {
        return TEXTO_BTN_MODIFICAR;
    }

    public static String getTextoBtnReintentar() {
        return TEXTO_BTN_REINTENTAR;
    }

    public static String getTextoBtnSalir() {
        return TEXTO_BTN_SALIR;
    }

    public static String getVersionApp() {
        return VERSION_APP;
    }

    public static String getConexion1App() {
        return CONEXION1;
    }
    public static String getConexion2App() {
        return CONEXION2;
    }

}
