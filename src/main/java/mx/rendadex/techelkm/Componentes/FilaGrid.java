/*
 * Holds the text for one list row. The constructor sets every field once and the class has no
 * setters. Nothing is checked, so any field may be null and the code that draws the row has to
 * handle that.
 */
package mx.rendadex.techelkm.Componentes;

/**
 * One list row: a colour bar, a title, three subtitles and the id the screen stores on tap. Each
 * list's *ClassGrid is this row under the name its screen uses.
 */
public class FilaGrid {
    private String colorCode;
    private String title;
    private String subtitle;
    private String subtitle2;
    private String subtitle3;
    private String id;

    public FilaGrid(String colorCode, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        this.colorCode = colorCode;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitle2 = subtitle2;
        this.subtitle3 = subtitle3;
        this.id = id;
    }

    /**
     * The colour code is kept as plain text; parsing it is left to the code that draws the row.
     */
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

    public String getSubtitle3() {
        return subtitle3;
    }

    public String getId() {
        return id;
    }
}
