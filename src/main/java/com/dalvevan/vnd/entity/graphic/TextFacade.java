package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.vnd.GraphicDescription;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class TextFacade implements TextFacadeLocal
{
	/* logger for this class */
	private static final Logger log = Logger.getLogger(TextFacade.class);
	@PersistenceContext
	private EntityManager em;

	/*
	 * Default font size value.
	 */
	public static final int defaultFontSizeValue = 12;

	public TextFacade()
	{
	}

	@Override
	public Text create()
	{
		Text text = new Text();
		em.persist(text);
		return text;
	}

	@Override
	public Text edit(Text text)
	{
		return em.merge(text);
	}

	@Override
	public Text find(Object id)
	{
		return em.find(Text.class, id);
	}

	@Override
	public List<Text> findAll()
	{
		Query qry = em.createNamedQuery("Text.getAll"); //$NON-NLS-N$
		return qry.getResultList();
	}

	/**
	 * Transforms newline characters in the string to Unix style.
	 * 
	 * @param text
	 *            the text to transform
	 * @return the text with Unix newlines
	 */
	@Override
	public String formatTextannotProperty(String text)
	{
		// for new line
		// windows newline -> unix newline
		text = text.replace("\r\n", "\n"); //$NON-NLS-N$ //$NON-NLS-N$

		// old mac newline -> unix newline
		text = text.replace("\r", "\n"); //$NON-NLS-N$ //$NON-NLS-N$

		// The \r\n replace must come first so a Windows break is not doubled; null text throws
		// NullPointerException.
		return text;
	}

	/**
	 * Transforms newline characters in the text string to Unix style.
	 * 
	 * @param text
	 *            the text to transform
	 * @return the text with Unix newlines
	 */
	@Override
	public String parseTextannotProperty(String text)
	{
		// for new line
		// windows newline -> unix newline
		text = text.replace("\r\n", "\n"); //$NON-NLS-N$ //$NON-NLS-N$

		// old mac newline -> unix newline
		text = text.replace("\r", "\n"); //$NON-NLS-N$ //$NON-NLS-N$

		// Same normalisation and order as formatTextannotProperty.
		return text;
	}

	/**
	 * Converts a long value representing an RGB color into a String version of that color.
	 *
	 * @param color
	 *            the long value (24 + alpha) to convert; the low byte is dropped.
	 * @return the color as a "#rrggbb" string.
	 */
	public static String colorToRGB(long color)
	{
		// The shift drops the low byte: 0x11223344 gives "#112233". Results longer than six
		// digits, including any negative input, are not trimmed.
		String s = Long.toHexString(color >> 8);
		// Pads with leading zeros to six digits: 0xFF00 shifts to "ff", giving "#0000ff".
		if (s.length() < 6)
			s = "000000".substring(0, 6 - s.length()) + s; //$NON-NLS-N$
		return "#" + s; //$NON-NLS-N$
	}

	@Override
	public GraphicDescription getGraphicDescription(Text text)
	{
		GraphicDescription gd = new GraphicDescription();

		//get horizontal and vertical alignment adjustments
		double horiz_adjust = text.getHorizontalAlignmentAjustment();
		double vert_adjust = text.getVerticalAlignmentAjustment();

		//get absolute x & y and adjust
		double x = text.getAbsoluteX() + horiz_adjust;
		double y = text.getAbsoluteY() + vert_adjust;

		//Bounding width
		double width = text.getW();

		//Bounding height
		double height = text.getH();

		//specify the div bounds in pixels
		gd.x = x * 96.0;
		// Unlike icons, x is not shifted by half the width; bounds come straight from the text's
		// own size.
		gd.y = y * 96.0;
		gd.w = width * 96.0;
		gd.h = height * 96.0;

		//set styles

		//text alignment
		switch (text.getHorizontalJustification())
		{
			case ALIGN_LEFT:
				gd.addStyle("align", "left");
				break;

			case ALIGN_RIGHT:
				gd.addStyle("align", "right");
				break;

			// Any other justification sends an empty align value.
			default:
				gd.addStyle("align", "");
				break;
		}

		//font styles
		int fs = 0;
		// fontStyle is a bit set: bold 1, italic 2, underline 4, so bold with underline gives 5.
		if (text.isBold())
			fs |= 1;
		if (text.isItalic())
			fs |= 2;
		if (text.isUnderline())
			fs |= 4;
		gd.addStyle("fontStyle", "" + fs); //$NON-NLS-N$

		//font color
		gd.addStyle("fontColor", "" + colorToRGB(text.getColor())); //$NON-NLS-N$ //$NON-NLS-N$

		//font size
		double scale = text.getScale();
		// Size is 12 times scale, rounded half up: scale 1.5 gives 18.5, sent as 18.
		gd.addStyle("fontSize", "" + (int) (defaultFontSizeValue * scale + 0.5)); //$NON-NLS-N$

		return gd;
	}
}
