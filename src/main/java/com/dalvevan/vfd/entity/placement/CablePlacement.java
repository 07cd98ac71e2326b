package com.dalvevan.vfd.entity.placement;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The placement of a cable on a plan; the cable's route is held by the cable itself.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CablePlacement.getAll", query = "SELECT o FROM CablePlacement o")
})
public class CablePlacement extends VfdItemPlacement {

    private static final long serialVersionUID = 1L;
}
