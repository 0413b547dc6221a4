/*
 * Groups seven ints used as colours for text, borders, dimmed and alert text, highlights,
 * background and selection. The constructor stores them unchanged, and its argument order is the
 * field order.
 */
package unnamed;

public final class ColorScheme {

    public int textColor;
    public int borderColor;
    public int dimColor;
    public int alertColor;
    public int highlightColor;
    public int backColor;
    public int selectColor;

    public ColorScheme(int textColor, int borderColor, int dimColor, int alertColor, int highlightColor, int backColor, int selectColor) {
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.dimColor = dimColor;
        this.alertColor = alertColor;
        this.highlightColor = highlightColor;
        this.backColor = backColor;
        this.selectColor = selectColor;
    }
}
