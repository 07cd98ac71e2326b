package com.dalvevan.vfd.entity.placement;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A plain containment of an item in a container, with no position.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "VfdItemContainment.getAll", query = "SELECT o FROM VfdItemContainment o")
})
public class VfdItemContainment extends VfdItemPlacement {

    private static final long serialVersionUID = 1L;
}
