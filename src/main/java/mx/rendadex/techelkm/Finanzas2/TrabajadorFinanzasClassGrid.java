/*
 * Field for field the same as Finanzas.FDashboardClassGrid: seven strings fixed by the constructor
 * and returned unchanged by the getters, null included.
 */
package mx.rendadex.techelkm.Finanzas2;

/**
 * One payment row with two colour bars, a title and three subtitles. id is the record id the screen stores on tap.
 */
public class TrabajadorFinanzasClassGrid {
    /**
     * Colours stay strings here; nothing in the class parses them.
     */
    private String colorCode;
    private String colorCode2;
    private String title;
    private String subtitle;
    private String subtitle2;
    private String subtitle3;
    /**
     * Last in the constructor, after every display field, and kept as a string.
     */
    private String id;

    public TrabajadorFinanzasClassGrid(String colorCode, String colorCode2, String title, String subtitle, String subtitle2, String subtitle3, String id) {
        this.colorCode = colorCode;
        this.colorCode2 = colorCode2;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitle2 = subtitle2;
        this.subtitle3 = subtitle3;
        this.id = id;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getColorCode2() {
        return colorCode2;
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
