package com.dalvevan.vnd.entity.graphic;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A plain drawing on a layout (neither an icon, a text nor an arc); such graphics cannot be moved
 * or resized from the designer.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Graphic.getAll", query = "SELECT o FROM Graphic o")
})
public abstract class Graphic extends GraphicElement {

    private static final long serialVersionUID = 1L;
}
