/*
 * Holds the text for one concept row, set once in the constructor and read back through getters.
 * Unlike FilaGrid, it has no third subtitle and no id field.
 */
package mx.rendadex.techelkm.Conceptos;

/**
 * One concept row with a colour bar, a title and two subtitles.
 */
public class ConceptosClassGrid {
    private String colorCode;
    private String title;
    private String subtitle;
    private String subtitle2;

    public ConceptosClassGrid(String colorCode, String title, String subtitle, String subtitle2) {
        this.colorCode = colorCode;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitle2 = subtitle2;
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

    public String getSubtitle2() {
        return subtitle2;
    }
}
