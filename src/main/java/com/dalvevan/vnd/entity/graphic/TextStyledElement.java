package com.dalvevan.vnd.entity.graphic;

/**
 * A graphic element whose text has a style: bold, italic, underline, strikethrough and
 * horizontal justification.
 */
public interface TextStyledElement {

    /**
     * Where the text lies relative to its position: starting there, centred on it, or ending
     * there.
     */
    enum HorizontalJustification {
        ALIGN_LEFT,
        ALIGN_CENTER,
        ALIGN_RIGHT
    }

    boolean isBold();

    void setBold(boolean bold);

    boolean isItalic();

    void setItalic(boolean italic);

    boolean isUnderline();

    void setUnderline(boolean underline);

    boolean isStrikethrough();

    void setStrikethrough(boolean strikethrough);

    HorizontalJustification getHorizontalJustification();

    void setHorizontalJustification(HorizontalJustification horizontalJustification);
}
