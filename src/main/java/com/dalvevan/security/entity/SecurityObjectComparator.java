package com.dalvevan.security.entity;

import java.io.Serializable;
import java.util.Comparator;

import com.dalvevan.api.util.NamedComparator;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.entity.equipment.DevicePort;

/**
 * Orders security objects for display as children of one parent: ports with a port number first,
 * by port number, then other objects; ties and other objects by name (alphanumerically, ignoring
 * case), then by id.
 */
public class SecurityObjectComparator implements Comparator<SecurityObject>, Serializable {

    private static final long serialVersionUID = 1L;

    private final NamedComparator names = new NamedComparator(false);

    @Override
    public int compare(SecurityObject o1, SecurityObject o2) {
        boolean n1 = hasPortNumber(o1);
        boolean n2 = hasPortNumber(o2);
        if (n1 && n2) {
            DevicePort p1 = (DevicePort) o1;
            DevicePort p2 = (DevicePort) o2;
            if (p1.getPortDescription() != null && p2.getPortDescription() != null) {
                int c = Integer.compare(p1.getPortDescription().getNumber(), p2.getPortDescription().getNumber());
                if (c != 0) {
                    return c;
                }
            }
        } else if (n1 != n2) {
            return n1 ? -1 : 1;
        }
        int c = names.compare(o1, o2);
        return c != 0 ? c : Long.compare(idOf(o1), idOf(o2));
    }

    private static boolean hasPortNumber(SecurityObject o) {
        return o instanceof DevicePort && ((DevicePort) o).getPortDescription() != null;
    }

    private static long idOf(SecurityObject o) {
        Key key = o.getKey();
        return key == null ? 0 : key.getId();
    }
}
