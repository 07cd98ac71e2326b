/*
 * Local interface for Text entities, their conversion into a GraphicDescription with alignment,
 * font and colour styles, and newline normalising of annotation text.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.GraphicDescription;

import java.util.List;

import javax.ejb.Local;

@Local
public interface TextFacadeLocal extends EntityFacade
{
	Text create();

	Text edit(Text text);

	Text find(Object id);

	List<Text> findAll();

	GraphicDescription getGraphicDescription(Text text);

	public String formatTextannotProperty(String text);

	public String parseTextannotProperty(String text);
}
