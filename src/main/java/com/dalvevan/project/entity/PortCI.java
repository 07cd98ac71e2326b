/*
 * Records that a task changes one port of a device. with() stores the device and the port
 * description and then attaches the impact to the task through ChangeImpact.init. Only the task's
 * set of change impacts receives it; the device and the port description are not told.
 */
package com.dalvevan.project.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.project.dto.DetachedPortCI;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * A change impact on one port of a device, named by the device and the port's description.
 */
@Entity
@NamedQueries({
    // findByDevice matches on the device alone, so it returns the impacts on every port of that
    // device.
    @NamedQuery(name = "PortCI.getAll", query = "SELECT o FROM PortCI o"),
    @NamedQuery(name = "PortCI.findByDevice", query = "SELECT o FROM PortCI o WHERE o.device = :device")
})
public class PortCI extends ChangeImpact implements DetachedPortCI {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private Device device;

    @Cascade
    @ManyToOne
    private PortDescription portDescription;

    // Fields are set before init, so the impact is complete when it enters the task's set.
    public PortCI with(Task task, Device device, PortDescription portDescription, String purpose) {
        this.device = device;
        this.portDescription = portDescription;
        init(task, purpose);
        return this;
    }

    public Device getDevice() {
        return device;
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }
}
