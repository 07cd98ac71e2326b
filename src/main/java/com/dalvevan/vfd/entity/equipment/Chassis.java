/*
 * Persists a chassis device with two optional keys for matching it to the network configuration
 * manager, plus the named JPQL queries that look chassis up. A chassis is first set up with
 * with(model, name). Later edits arrive as a detached copy and are applied by
 * with(DetachedChassis), which leaves the model and keys untouched. The NCM keys are set through
 * their own setters and read together by getNcmKey, which prefers the device key. Queries match
 * chassis by name, by the container they are placed in, by stack model, or by either key.
 */
package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.vfd.entity.facility.IClearance;
import com.dalvevan.vfd.entity.facility.ICorrelatable;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.ChassisModel;

/**
 * A chassis: a device with slots for cards, placed in a rack, frame, stack or on a bayline. It can
 * be correlated with a device of the network configuration manager (NCM) by the NCM device key,
 * or, when it is a member of a stack, by the NCM element key of the stack member.
 */
@Entity
@NamedQueries({
    // Every name filter uses LIKE with backslash as the escape character, so a caller who wants a
    // literal percent sign or underscore must put a backslash before it; the IgnoreCase and
    // ByNameIC forms lower both sides. Queries that join placements use DISTINCT because one
    // chassis may have several placements in the same container. The nested-plan queries need at
    // least one container in between and follow up to four levels: a chassis in a rack in the plan
    // matches on p2, and one in a rack in a frame in the plan matches on p3. A chassis placed
    // straight on the plan is found only by findOnPlan.
    @NamedQuery(name = "Chassis.getAll", query = "SELECT o FROM Chassis o"),
    @NamedQuery(name = "Chassis.findByName",
            query = "SELECT o FROM Chassis o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findByNameIgnoreCase",
            query = "SELECT o FROM Chassis o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findOnPlan",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Chassis.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findOnBayline",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :bayline"),
    @NamedQuery(name = "Chassis.findOnBaylineByNameIC",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :bayline "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findOnRack",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :rack"),
    @NamedQuery(name = "Chassis.findOnRackByNameIC",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :rack "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findOnFrame",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :frame"),
    @NamedQuery(name = "Chassis.findOnFrameByNameIC",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p "
                    + "WHERE p.container = :frame "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findNestedInPlan",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan)"),
    @NamedQuery(name = "Chassis.findNestedInPlanByNameIC",
            query = "SELECT DISTINCT o FROM Chassis o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan) "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findByNameNStackType",
            query = "SELECT o FROM Chassis o, ChassisModel m WHERE o.model = m "
                    + "AND m.stackModel = :stackModel AND o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findByNameNStackTypeIgnoreCase",
            query = "SELECT o FROM Chassis o, ChassisModel m WHERE o.model = m "
                    + "AND m.stackModel = :stackModel "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Chassis.findByNcmDeviceKey",
            query = "SELECT o FROM Chassis o WHERE o.ncmDeviceKey = :ncmDeviceKey"),
    @NamedQuery(name = "Chassis.findByNcmElementKeyForStackable",
            query = "SELECT o FROM Chassis o, ChassisModel m WHERE o.model = m "
                    + "AND m.stackModel IS NOT NULL "
                    + "AND o.ncmElementKeyForStackable = :ncmElementKey")
})
public class Chassis extends Device implements DetachedChassis, IVolumetric, IClearance, ICorrelatable {

    private static final long serialVersionUID = 1L;

    // Matched by findByNcmDeviceKey with no condition on the model, and returned first by
    // getNcmKey.
    private String ncmDeviceKey;

    // findByNcmElementKeyForStackable matches this only when the chassis's model has a stack
    // model, so a value stored on a chassis whose model has none is never found by that query.
    private String ncmElementKeyForStackable;

    /**
     * Gives the chassis its model and automatic name.
     */
    public Chassis with(ChassisModel model, String name) {
        // Returns this so creation can be chained, as in new Chassis().with(model, name).
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this chassis: names, status and clearances.
     */
    public Chassis with(DetachedChassis chassis) {
        // copyEquipmentState covers only the user names and the out-of-service flag, so the four
        // clearances are copied here one by one. The model, life-cycle state and both NCM keys are
        // left as they are, so a detached copy never changes them through this method.
        copyEquipmentState(chassis);
        setTopClearance(chassis.getTopClearance());
        setBottomClearance(chassis.getBottomClearance());
        setLeftClearance(chassis.getLeftClearance());
        setRightClearance(chassis.getRightClearance());
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        // Fixed type string that Equipment uses in library keys and URLs for chassis models.
        return "chassis";
    }

    @Override
    public String getNcmDeviceKey() {
        return ncmDeviceKey;
    }

    @Override
    public void setNcmDeviceKey(String ncmDeviceKey) {
        this.ncmDeviceKey = ncmDeviceKey;
    }

    public String getNcmElementKeyForStackable() {
        return ncmElementKeyForStackable;
    }

    public void setNcmElementKeyForStackable(String ncmElementKeyForStackable) {
        this.ncmElementKeyForStackable = ncmElementKeyForStackable;
    }

    /**
     * The key the chassis is correlated by: the NCM device key when set, else the NCM element key
     * of the stack member (only one of them is ever set).
     */
    public String getNcmKey() {
        // Example: device key "K1" and element key "K2" give "K1"; a null device key and element
        // key "K2" give "K2"; both null give null, so callers must handle a chassis with no
        // correlation key.
        return ncmDeviceKey != null ? ncmDeviceKey : ncmElementKeyForStackable;
    }
}
