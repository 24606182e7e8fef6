/*
 * Immutable row holder: the constructor sets a colour code, title and subtitle once, the getters
 * return them unchanged, and the class has no setters.
 */
package mx.rendadex.techelkm.Controller;

/**
 * One valet row with a colour bar, a title and a subtitle.
 */
public class EntregarClassGrid {
    private String colorCode;
    private String title;
    private String subtitle;

    public EntregarClassGrid(String colorCode, String title, String subtitle) {
        this.colorCode = colorCode;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
