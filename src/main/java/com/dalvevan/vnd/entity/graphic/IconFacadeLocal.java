/*
 * Local interface for Icon persistence plus conversion of an icon into a GraphicDescription with
 * pixel bounds and image size styles.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.GraphicDescription;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IconFacadeLocal extends EntityFacade
{
	Icon create();

	Icon edit(Icon icon);

	Icon find(Object id);

	List<Icon> findAll();

	GraphicDescription getGraphicDescription(Icon icon);
}
