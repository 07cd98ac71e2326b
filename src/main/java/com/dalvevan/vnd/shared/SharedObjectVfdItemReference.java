package com.dalvevan.vnd.shared;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectVfdItemReference;
import com.dalvevan.vfd.entity.facility.VfdItem;

/**
 * A shared-object reference to a facility item.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "SharedObjectVfdItemReference.getAll", query = "SELECT o FROM SharedObjectVfdItemReference o")
})
public class SharedObjectVfdItemReference extends SharedObjectReference implements DetachedSharedObjectVfdItemReference {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private VfdItem vfdItem;

    /**
     * Sets the referrer, global id and referenced item, and adds this reference to the item's
     * references.
     */
    public SharedObjectVfdItemReference with(String referrer, String globalId, VfdItem vfdItem) {
        init(referrer, globalId);
        this.vfdItem = vfdItem;
        if (vfdItem != null) {
            vfdItem.getSharedObjectReferences().add(this);
        }
        return this;
    }

    public VfdItem getVfdItem() {
        return vfdItem;
    }
}
