/*
 * Immutable: five strings fixed by the constructor, in the order colour, title, two subtitles, id,
 * and returned unchanged, null included.
 */
package mx.rendadex.techelkm.Manuales;

/**
 * One manual row. id is the manual id the screen stores on tap.
 */
public class ManualesClassGrid {
    /**
     * A single colour, unlike the payment rows that also carry colorCode2.
     */
    private String colorCode;
    private String title;
    private String subtitle;
    private String subtitle2;
    private String id;

    public ManualesClassGrid(String colorCode, String title, String subtitle, String subtitle2, String id) {
        this.colorCode = colorCode;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitle2 = subtitle2;
        this.id = id;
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

    public String getId() {
        return id;
    }
}
