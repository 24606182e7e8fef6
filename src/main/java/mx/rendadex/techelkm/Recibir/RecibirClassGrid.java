/*
 * Immutable: colour, title and id are fixed by the constructor and returned unchanged, null
 * included; the row has no subtitles.
 */
package mx.rendadex.techelkm.Recibir;

/**
 * One history row: colour bar, title and the record id.
 */
public class RecibirClassGrid {
    private String colorCode;
    private String title;
    /**
     * Last in the constructor, after the two display fields.
     */
    private String id;

    public RecibirClassGrid(String colorCode, String title, String id) {
        this.colorCode = colorCode;
        this.title = title;
        this.id = id;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
