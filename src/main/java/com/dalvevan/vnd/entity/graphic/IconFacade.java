/*
 * Stateless bean that manages Icon entities and turns an icon's position, symbol size and scale
 * into a pixel-based GraphicDescription. Persistence calls go to the injected EntityManager, while
 * symbol dimensions come from the injected symbol manager, looked up by the icon's symbol name.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.vnd.GraphicDescription;
import com.dalvevan.vnd.SymbolManagerLocal;

import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class IconFacade implements IconFacadeLocal
{

	/* logger for this class */
	private static final Logger log = Logger.getLogger(IconFacade.class);
	@PersistenceContext
	private EntityManager	em;
	@EJB
	private SymbolManagerLocal	symbolManager;

	public IconFacade()
	{
	}

	@Override
	public Icon create()
	{
		Icon icon = new Icon();
		em.persist(icon);
		return icon;
	}

	@Override
	public Icon edit(Icon icon)
	{
		return em.merge(icon);
	}

	@Override
	public Icon find(Object id)
	{
		return em.find(Icon.class, id);
	}

	@Override
	public List<Icon> findAll()
	{
		Query qry = em.createNamedQuery("Icon.getAll"); //$NON-NLS-N$
		return qry.getResultList();
	}

	@Override
	public GraphicDescription getGraphicDescription(Icon icon)
	{
		GraphicDescription gd = new GraphicDescription();

		double x = icon.getAbsoluteX();
		double y = icon.getAbsoluteY();
		// Fallback size, used when the icon's symbol name is missing from the symbol map.
		double width = 0.33;
		double height = 0.23;

		// set width and height based on symbol
		Map<String, Symbol> symbols = symbolManager.getAllSymbols();
		Symbol symbol = symbols.get(icon.getSymbolName());
		if (symbol != null)
		{
			width = symbol.getWidth();
			height = symbol.getHeight();
		}

		//get scale
		double scale = icon.getScale();
		// Scales within 0.001 of 1 count as exactly 1 and are not applied.
		if (scale < 0.999 || scale > 1.001)
		{
			//scale the width and height
			width *= scale;
			height *= scale;
		}

		// x is center line of icon
		x -= width / 2.0;

		// work in pixels
		gd.x = x * 96.0;
		// gd.x already had half the width removed, since x is the icon's centre line; all values
		// use 96 pixels per unit.
		gd.y = y * 96.0;

		gd.w = width * 96.0;
		gd.h = height * 96.0;

		// Rounds half up to whole pixels: with the fallback width 0.33 and scale 1, gd.w is 31.68,
		// so imageWidth is 32.
		gd.addStyle("imageWidth", "" + (int) (gd.w + 0.5));
		gd.addStyle("imageHeight", "" + (int) (gd.h + 0.5));

		return gd;
	}
}
