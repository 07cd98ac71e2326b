package com.dalvevan.security.entity;

import java.io.Serializable;
import java.util.Comparator;

import com.dalvevan.api.util.NamedComparator;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.entity.equipment.DevicePort;

/**
 * Orders security objects for display as children of one parent: ports by port number, other
 * objects by name (alphanumerically, ignoring case), then by id.
 */
public class SecurityObjectComparator implements Comparator<SecurityObject>, Serializable {

    private static final long serialVersionUID = 1L;

    private final NamedComparator names = new NamedComparator(false);

    @Override
    public int compare(SecurityObject o1, SecurityObject o2) {
        if (o1 instanceof DevicePort && o2 instanceof DevicePort) {
            DevicePort p1 = (DevicePort) o1;
            DevicePort p2 = (DevicePort) o2;
            if (p1.getPortDescription() != null && p2.getPortDescription() != null) {
                int c = Integer.compare(p1.getPortDescription().getNumber(), p2.getPortDescription().getNumber());
                if (c != 0) {
                    return c;
                }
            }
        }
        int c = names.compare(o1, o2);
        return c != 0 ? c : Long.compare(idOf(o1), idOf(o2));
    }

    private static long idOf(SecurityObject o) {
        Key key = o.getKey();
        return key == null ? 0 : key.getId();
    }
}
