/*
 * Maps a picture to a Graphic subclass entity; the named query "Image.getAll" loads every stored
 * Image.
 */
package com.dalvevan.vnd.entity.graphic;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A picture placed on a layout.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Image.getAll", query = "SELECT o FROM Image o")
})
public class Image extends Graphic {

    private static final long serialVersionUID = 1L;
}
