/*
 * An immutable row whose title, subtitle and colour code are set once in the constructor and only
 * read back by the getters. It has no id field.
 */
package mx.rendadex.techelkm.Terminados;

/**
 * One post-sale reminder row. The constructor takes the colour last.
 */
public class TerminadospostvenrtaClassGrid {
    private String title;
    private String subtitle;
    private String colorCode;

    /**
     * FilaGrid rows take the colour first, so swapping the two orders puts the colour code into
     * the title.
     */
    public TerminadospostvenrtaClassGrid(String title, String subtitle, String colorCode) {
        this.title = title;
        this.subtitle = subtitle;
        this.colorCode = colorCode;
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
