/*
 * Holds the display strings for one row: a color code, two titles and two subtitles, as a mutable
 * object with a getter and a setter for each.
 */
package mx.rendadex.techelkm.Finanzas;

public class ListaAbonosClassGrid
{
    private String colorCode;
    private String title2;
    private String title;

    private String subtitle;
    private String subtitle2;
    /**
     * Arguments are stored in the order given, with title2 before title, so callers must pass the
     * second title in the second slot.
     */
    public ListaAbonosClassGrid(String colorCode,String title2, String title, String subtitle,String subtitle2) {
        this.colorCode= colorCode;
        this.title2= title2;
        this.title = title;
        this.subtitle = subtitle;

        this.subtitle2 = subtitle2;

    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getTitle2() {
        return title2;
    }

    public String getTitle() { return title; }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) { this.subtitle2 = subtitle2; }
}
