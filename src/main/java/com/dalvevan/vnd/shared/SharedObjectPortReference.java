package com.dalvevan.vnd.shared;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectPortReference;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * A shared-object reference to one port of a device, named by the device and the port's
 * description.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "SharedObjectPortReference.getAll", query = "SELECT o FROM SharedObjectPortReference o")
})
public class SharedObjectPortReference extends SharedObjectReference implements DetachedSharedObjectPortReference {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private Device device;

    @Cascade
    @ManyToOne
    private PortDescription portDescription;

    /**
     * Sets the referrer, global id and referenced port, and adds this reference to the device's
     * port references.
     */
    public SharedObjectPortReference with(String referrer, String globalId, Device device,
            PortDescription portDescription) {
        init(referrer, globalId);
        this.device = device;
        this.portDescription = portDescription;
        if (device != null) {
            device.getSharedObjectPortReferences().add(this);
        }
        return this;
    }

    public Device getDevice() {
        return device;
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }

    public void setPortDescription(PortDescription portDescription) {
        this.portDescription = portDescription;
    }
}
