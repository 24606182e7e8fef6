/*
 * Immutable row for a pick-up list that holds four strings, a colour code, title, time text and
 * subtitle. All four are fixed in the constructor and returned unchanged by the getters.
 */
package mx.rendadex.techelkm.Controller;

/**
 * One pick-up row: colour bar, title, time and subtitle.
 */
public class RecogerPedidosClassGrid {
    private String colorCode;
    private String title;
    private String fecha;
    private String subtitle;

    public RecogerPedidosClassGrid(String colorCode, String title, String fecha, String subtitle) {
        this.colorCode = colorCode;
        this.title = title;
        this.fecha = fecha;
        this.subtitle = subtitle;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getTitle() {
        return title;
    }

    public String getFecha() {
        return fecha;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
