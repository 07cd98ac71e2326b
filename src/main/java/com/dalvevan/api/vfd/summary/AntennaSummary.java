package com.dalvevan.api.vfd.summary;

import com.dalvevan.api.vfd.dto.equipment.DetachedAntenna;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.dto.model.DetachedAntennaModel;

/**
 * Summary of an antenna and its model, with its ports and slots, and its location when it is
 * mounted on a mast. Antennas on a mast are ordered by height, then by name.
 */
public class AntennaSummary extends DeviceSummary implements Comparable<AntennaSummary> {

    private static final long serialVersionUID = 1L;

    private final DetachedVfdItemLocation location;

    public AntennaSummary(DetachedAntenna antenna, DetachedAntennaModel model) {
        this(antenna, model, null);
    }

    public AntennaSummary(DetachedAntenna antenna, DetachedAntennaModel model, DetachedVfdItemLocation location) {
        super(antenna, model);
        this.location = location;
    }

    public DetachedAntenna getAntenna() {
        return (DetachedAntenna) getDevice();
    }

    public DetachedVfdItemLocation getLocation() {
        return location;
    }

    @Override
    public int compareTo(AntennaSummary other) {
        double z1 = location == null || location.getPosition() == null ? 0.0 : location.getPosition().getZ();
        double z2 = other.location == null || other.location.getPosition() == null ? 0.0
                : other.location.getPosition().getZ();
        int c = Double.compare(z1, z2);
        if (c == 0) {
            String n1 = getDevice().getName();
            String n2 = other.getDevice().getName();
            c = n1 == null ? (n2 == null ? 0 : -1) : (n2 == null ? 1 : n1.compareToIgnoreCase(n2));
        }
        return c;
    }
}
