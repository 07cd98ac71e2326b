package com.dalvevan.vnd.entity.graphic;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * A text annotation on a layout, usually anchored to the graphic element it labels. Its content
 * may hold display macros that are expanded when drawn. Positions and sizes are in inches.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Text.getAll", query = "SELECT o FROM Text o")
})
public class Text extends GraphicElement implements ColoredElement, ScaledElement, TextStyledElement {

    private static final long serialVersionUID = 1L;

    /** Where the text lies relative to its y position. */
    public enum VerticalJustification {
        ALIGN_TOP,
        ALIGN_MIDDLE,
        ALIGN_BOTTOM
    }

    /** Average character width of the default 12 px font, in inches (96 px per inch). */
    private static final double CHAR_WIDTH = 7.0 / 96.0;

    /** Line height of the default 12 px font, in inches. */
    private static final double LINE_HEIGHT = 16.0 / 96.0;

    private String text;

    private long color = 0x000000FFL;

    private double scale = 1.0;

    private int scaleIndex;

    private boolean bold;

    private boolean italic;

    private boolean underline;

    private boolean strikethrough;

    @Enumerated(EnumType.STRING)
    private HorizontalJustification horizontalJustification = HorizontalJustification.ALIGN_LEFT;

    @Enumerated(EnumType.STRING)
    private VerticalJustification verticalJustification = VerticalJustification.ALIGN_TOP;

    public Text with(String text, Layout layout, CloudElement cloudElement, GraphicElement anchor) {
        this.text = text;
        init(layout, cloudElement, anchor);
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * Estimated width, in inches, of the text as drawn in the default font: the longest line
     * after markup is removed.
     */
    public static double calcStringWidth(String html) {
        int longest = 0;
        for (String line : toLines(html)) {
            longest = Math.max(longest, line.length());
        }
        return longest * CHAR_WIDTH;
    }

    /**
     * Estimated height, in inches, of the text as drawn in the default font: one line height per
     * line (at least one).
     */
    public static double calcStringHeight(String html) {
        return Math.max(1, toLines(html).length) * LINE_HEIGHT;
    }

    /**
     * Splits HTML (or plain) text into its displayed lines: line breaks, paragraph and div ends
     * start a new line, other tags are dropped and entities count as one character.
     */
    private static String[] toLines(String html) {
        if (html == null || html.isEmpty()) {
            return new String[0];
        }
        String s = html.replace("\r\n", "\n").replace('\r', '\n');
        s = s.replaceAll("(?i)<br\\s*/?>|</p\\s*>|</div\\s*>", "\n");
        s = s.replaceAll("<[^>]*>", "");
        s = s.replaceAll("&#?\\w+;", "_");
        s = s.replaceAll("\n+$", "");
        return s.split("\n", -1);
    }

    /**
     * Labels are centred horizontally on their position and hang below it.
     */
    public void useDefaultAlignments() {
        horizontalJustification = HorizontalJustification.ALIGN_CENTER;
        verticalJustification = VerticalJustification.ALIGN_TOP;
    }

    /**
     * Offset from the position to the left edge of the text box for the horizontal
     * justification.
     */
    public double getHorizontalAlignmentAjustment() {
        switch (horizontalJustification == null ? HorizontalJustification.ALIGN_LEFT : horizontalJustification) {
            case ALIGN_CENTER:
                return -getW() / 2.0;
            case ALIGN_RIGHT:
                return -getW();
            default:
                return 0.0;
        }
    }

    /**
     * Offset from the position to the top edge of the text box for the vertical justification.
     */
    public double getVerticalAlignmentAjustment() {
        switch (verticalJustification == null ? VerticalJustification.ALIGN_TOP : verticalJustification) {
            case ALIGN_MIDDLE:
                return -getH() / 2.0;
            case ALIGN_BOTTOM:
                return -getH();
            default:
                return 0.0;
        }
    }

    @Override
    public long getColor() {
        return color;
    }

    @Override
    public void setColor(long color) {
        this.color = color;
    }

    @Override
    public double getScale() {
        return scale;
    }

    @Override
    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    public int getScaleIndex() {
        return scaleIndex;
    }

    @Override
    public void setScaleIndex(int scaleIndex) {
        this.scaleIndex = scaleIndex;
    }

    @Override
    public boolean isBold() {
        return bold;
    }

    @Override
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public boolean isItalic() {
        return italic;
    }

    @Override
    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    @Override
    public boolean isUnderline() {
        return underline;
    }

    @Override
    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public boolean isStrikethrough() {
        return strikethrough;
    }

    @Override
    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    @Override
    public HorizontalJustification getHorizontalJustification() {
        return horizontalJustification;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
        this.horizontalJustification = horizontalJustification;
    }
}
