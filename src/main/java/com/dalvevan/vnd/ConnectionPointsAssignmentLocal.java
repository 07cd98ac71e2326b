package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;

import java.util.List;

import javax.ejb.Local;

/**
 * Key-based lookups for connection points, sublinks, links and equipment. A key of the wrong
 * entity type gives null, false or an empty list.
 */
@Local
public interface ConnectionPointsAssignmentLocal {

    NamedKey getEquipmentForConnectionPoint(Key connectionPointKey);

    NamedKey getConnectorForConnectionPoint(Key connectionPointKey);

    /**
     * The plan is found by climbing from the connection point's device or junction array.
     */
    NamedKey getPlanForConnectionPoint(Key connectionPointKey);

    NamedKey getNodeAForSublink(Key sublinkKey);

    NamedKey getNodeZForSublink(Key sublinkKey);

    /**
     * Returns the A node of the sublink, or the Z node if the A node is null
     */
    NamedKey getNonEmptyNodeForSublink(Key sublinkKey);

    NamedKey getInterfaceAForSublink(Key sublinkKey);

    NamedKey getInterfaceZForSublink(Key sublinkKey);

    NamedKey getDeviceForInterface(Key interfaceKey);

    NamedKey getPlanForEquipment(Key equipmentKey);

    /**
     * Return related port
     *
     * @param interfaceKey Network interface
     * @param deviceKey Device
     * @return the PortDescription as NamedKey
     */
    NamedKey getPortForInterface(Key interfaceKey, Key deviceKey);

    /**
     * Returns true if sublink is carried
     */
    boolean isCarried(Key sublinkKey);

    /**
     * Returns carrying link
     */
    NamedKey getCarryingLink(Key sublinkKey);

    /**
     * Retrieve interim connection points
     */
    List<NamedKey> getInterimConnectionPoints(Key sublinkKey);

    List<NamedKey> getSublinksForPath(Key pathKey);

    List<NamedKey> getPathsForLink(Key linkKey);

    /**
     * False is also returned for a key that is not a sublink.
     */
    boolean isANodeNull(Key sublinkKey);

    boolean isZNodeNull(Key sublinkKey);

    /**
     * This may create a path with one sublink when the link has none yet.
     */
    NamedKey getLink(Key linkKey);

    /**
     * Moving clamps the target position to the bounds of the sublink.
     */
    Keyed findEntity(Key key);

    /**
     * Move connection point inside sublink
     */
    void moveConnectionPoint(Key connectionPointKey, int positions);

    /**
     * Remove connection point
     */
    void removeConnectionPoint(Key connectionPointKey);

}
