/*
 * Four strings fixed by the constructor, plus one flag that setChecked can overwrite at any time.
 * The starting state is whatever the caller passes, so a row is not unchecked by default.
 */
package mx.rendadex.techelkm.Proceso;

/**
 * One checklist row. checked can be changed as the user ticks the row.
 */
public class ProcesoCheckClassGrid {
    private String colorCode;
    private String title;
    private String subtitle;
    private String subtitle2;
    private boolean checked;

    public ProcesoCheckClassGrid(String colorCode, String title, String subtitle, String subtitle2, boolean checked) {
        this.colorCode = colorCode;
        this.title = title;
        this.subtitle = subtitle;
        this.subtitle2 = subtitle2;
        this.checked = checked;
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

    public boolean isChecked() {
        return checked;
    }

    /**
     * The only setter. It just stores the value and tells no one, so whatever shows the row has to
     * redraw it to reflect the change.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
