package com.dalvevan.vfd.entity.model;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The model of a site entry, the point where cables enter or leave a site. A single instance
 * exists, with a fixed library reference.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "SiteEntryModel.getAll", query = "SELECT m FROM SiteEntryModel m ORDER BY m.id")
})
public class SiteEntryModel extends VfdModel {

    private static final long serialVersionUID = 1L;
}
