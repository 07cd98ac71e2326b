/*
 * Local EJB view of the stack facade: basic entity operations, name and device-key lookups, item
 * and placement listings ordered by z, and chassis insertion with its compatibility check.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.StackPlacement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface StackFacadeLocal extends EntityFacade {

    Stack create();

    Stack edit(Stack item);

    Stack find(Object id);

    List<Stack> findAll();

    List<Stack> findByName(String name, int maxItems,boolean ignoreCase);

    List<NamedKey> fetchChassisKeyListProperty(Stack stack);

    /**
     * Returns null when no stack carries the given key.
     */
    Stack findByNcmDeviceKey(String ncmDeviceKey);
    
    List<VfdItem> listAllItemInStack(Stack stack);
    
    List<VfdItem> listAllItemInStackOrderByZ(Stack stack);
    
    List<StackPlacement> listStackPlacementInStackOrderByZ(Stack stack);

    /**
     * Throws StackException when the stack is null or its model does not match the chassis's stack
     * model.
     */
    StackPlacement insertItem(Stack stack, Chassis c , double z) throws StackException;

    /**
     * Does not modify anything; it only reports whether insertItem-style placement would fit.
     */
    boolean canPlace(Chassis c, Stack stack);
}
