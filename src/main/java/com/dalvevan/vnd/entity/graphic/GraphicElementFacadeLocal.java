/*
 * Local interface for graphic elements that adds mapping of cloud element keys to graphic element
 * keys within one layout, and newline normalising of multiline text.
 */
package com.dalvevan.vnd.entity.graphic;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.KeyedFacade;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface GraphicElementFacadeLocal extends KeyedFacade
{
    enum DisplayFormat
    {
        PLAIN, HTML;
    }

    GraphicElement edit(GraphicElement graphicElement);

    GraphicElement find(Object id);

    List<GraphicElement> findAll();

    /**
     * id names the Layout whose elements are searched; in the shown bean, null keys and keys of
     * other types are left out of the result.
     */
    Set<Key> getGraphicKeysForCloudElements(Collection<Key> keys, Object id);

    public String formatMultilineProperty(String text);

    public String parseMultilineProperty(String text);

}
