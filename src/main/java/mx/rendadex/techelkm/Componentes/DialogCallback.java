/*
 * Receives which of the two dialog buttons was tapped.
 */
package mx.rendadex.techelkm.Componentes;

public interface DialogCallback {
    void onPositiveClick();
    void onNegativeClick();
}
