/*
 * Persists an antenna as a device with three orientation angles, and declares the named queries
 * that find antennas by name, by plan, or nested inside a plan. The two with methods fill a new or
 * edited instance: one from a model and automatic name, the other from a detached copy, which also
 * brings over the angles. Each returns this so calls can be chained.
 */
package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedAntenna;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.AntennaModel;

/**
 * An antenna, usually mounted on a mast; its orientation is given by its direction (azimuth),
 * tilt and twist, in degrees.
 */
@Entity
@NamedQueries({
    // Name searches use LIKE with backslash as escape, so a literal % or _ in :name needs a
    // backslash before it, and the IC forms lower-case both sides. The nested forms compare the
    // plan only with containers two to five levels above the antenna; a direct placement on the
    // plan is what findOnPlan tests.
    @NamedQuery(name = "Antenna.getAll", query = "SELECT o FROM Antenna o"),
    @NamedQuery(name = "Antenna.findByName",
            query = "SELECT o FROM Antenna o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Antenna.findByNameIgnoreCase",
            query = "SELECT o FROM Antenna o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Antenna.findOnPlan",
            query = "SELECT DISTINCT o FROM Antenna o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Antenna.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Antenna o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Antenna.findNestedInPlan",
            query = "SELECT DISTINCT o FROM Antenna o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan)"),
    @NamedQuery(name = "Antenna.findNestedInPlanByNameIC",
            query = "SELECT DISTINCT o FROM Antenna o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan) "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class Antenna extends Device implements DetachedAntenna, IVolumetric {

    private static final long serialVersionUID = 1L;

    // Azimuth, kept as given with no range check or wrapping.
    private double direction;

    private double tilt;

    private double twist;

    /**
     * Gives the antenna its model and automatic name.
     */
    public Antenna with(AntennaModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this antenna: names, status and orientation.
     */
    public Antenna with(DetachedAntenna antenna) {
        // Shared equipment state first, then the angles, which only antennas carry.
        copyEquipmentState(antenna);
        direction = antenna.getDirection();
        tilt = antenna.getTilt();
        twist = antenna.getTwist();
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        // Fixed tag for antennas as a library reference type; the other equipment classes return
        // their own tags.
        return "antenna";
    }

    @Override
    public double getDirection() {
        return direction;
    }

    // Setters store without normalizing, so 370 and 10 stay distinct values.
    public void setDirection(double direction) {
        this.direction = direction;
    }

    @Override
    public double getTilt() {
        return tilt;
    }

    public void setTilt(double tilt) {
        this.tilt = tilt;
    }

    @Override
    public double getTwist() {
        return twist;
    }

    public void setTwist(double twist) {
        this.twist = twist;
    }
}
