/*
 * Declares the local EJB contract for reading and changing an element's color, scale and text
 * style by key, with has-queries that test which of these apply. Color is exposed as a packed
 * long, an opacity integer, or RGB and RGBA hex strings. The two setColorRGB overloads take
 * opacity either separately or within the string.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.vnd.entity.graphic.TextStyledElement;

import javax.ejb.Local;

/**
 * Local interface to a bean that supports element style information.
 */
@Local
public interface ElementStyleLocal {
	long getColor(Key elementKey);

	int getColorOpacity(Key elementKey);

	String getColorRGB(Key elementKey);

	String getColorRGBA(Key elementKey);

	double getScale(Key elementKey);

	TextStyledElement getTextStyle(Key elementKey);

	void setColor(Key elementKey, long color);

	void setColorNoAlpha(Key elementKey, long rgb);

	void setColorRGB(Key elementKey, String rgb);

	void setColorRGB(Key elementKey, String rgb, int opacity);

	void setColorRGBA(Key elementKey, String rgb);

	void setScale(Key elementKey, double scale);

	void setTextStyle(Key elementKey, TextStyledElement style);

    int getScaleIndex(Key elementKey);

    void setScaleIndex(Key elementKey, int scaleIndex);

    boolean hasColor(Key elementKey);

    boolean hasScale(Key elementKey);

    boolean hasTextStyle(Key elementKey);
}
