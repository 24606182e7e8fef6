/*
 * Immutable dashboard tile: the constructor fixes an icon, two texts, a ring colour and a flag,
 * and the getters return them as given.
 */
package mx.rendadex.techelkm;

/**
 * One dashboard tile: icon resource, title, subtitle, ring colour and whether the ring is hidden.
 */
public class DashClassGrid2 {
    /**
     * An int rather than a drawable, so it holds a resource id that the view resolves when the
     * tile is drawn.
     */
    private int imagen;
    private String title;
    private String subtitle;
    private String colorCode;
    /**
     * Read through isHideCircle; true means the tile is drawn without its ring.
     */
    private boolean hideCircle;

    public DashClassGrid2(int imagen, String title, String subtitle, String colorCode, boolean hideCircle) {
        this.imagen = imagen;
        this.title = title;
        this.subtitle = subtitle;
        this.colorCode = colorCode;
        this.hideCircle = hideCircle;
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

    public boolean isHideCircle() {
        return hideCircle;
    }
}
