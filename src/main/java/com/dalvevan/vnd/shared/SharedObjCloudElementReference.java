/*
 * Links a shared-object reference to one cloud element: with() sets the inherited referrer and
 * global id through init, then attaches the reference to the element.
 */
package com.dalvevan.vnd.shared;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjCloudElementReference;
import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * A shared-object reference to a cloud element.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "SharedObjCloudElementReference.getAll", query = "SELECT o FROM SharedObjCloudElementReference o")
})
public class SharedObjCloudElementReference extends SharedObjectReference implements DetachedSharedObjCloudElementReference {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private CloudElement cloudElement;

    /**
     * Sets the referrer, global id and referenced element, and adds this reference to the
     * element's references.
     */
    public SharedObjCloudElementReference with(String referrer, String globalId, CloudElement cloudElement) {
        init(referrer, globalId);
        this.cloudElement = cloudElement;
        // A null element leaves the reference unattached; otherwise adding it to the element's set
        // keeps both sides of the relation in step in memory.
        if (cloudElement != null) {
            cloudElement.getSharedObjectReferences().add(this);
        }
        return this;
    }

    public CloudElement getCloudElement() {
        return cloudElement;
    }
}
