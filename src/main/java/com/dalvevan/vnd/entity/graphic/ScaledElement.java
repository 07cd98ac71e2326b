package com.dalvevan.vnd.entity.graphic;

/**
 * A graphic element drawn at a scale factor (1.0 is natural size) instead of being resized; the
 * scale index is the position of the chosen scale in the user interface's list of scales.
 */
public interface ScaledElement {

    double getScale();

    void setScale(double scale);

    int getScaleIndex();

    void setScaleIndex(int scaleIndex);
}
