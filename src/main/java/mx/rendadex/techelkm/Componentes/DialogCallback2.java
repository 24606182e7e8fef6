package mx.rendadex.techelkm.Componentes;

/**
 * Like DialogCallback, plus a third action for the pen button.
 */
public interface DialogCallback2 {
    void onPositiveClick();
    void onNegativeClick();
    void onPenClick();
}
