/*
 * Immutable row whose constructor order differs from the other rows: the icon comes first and the
 * colour last.
 */
package mx.rendadex.techelkm.Proceso;

/**
 * One concept row: icon resource, title, subtitle and colour bar.
 */
public class ProcesoListaConceptoClassGrid {
    /**
     * An int, not a string: a resource id handed back unchanged, with no check that it exists.
     */
    private int imagen;
    private String title;
    private String subtitle;
    private String colorCode;

    public ProcesoListaConceptoClassGrid(int imagen, String title, String subtitle, String colorCode) {
        this.imagen = imagen;
        this.title = title;
        this.subtitle = subtitle;
        this.colorCode = colorCode;
    }

    public int getImagen() {
        return imagen;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getColorCode() {
        return colorCode;
    }
}
