package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view for listing what blocks moving equipment to a new spec, testing compatibility,
 * applying the fixBy remedies, and then performing updateEquipmentSpec.
 */
@Local
public interface ModelUpdateLogicLocal {

    public void startModelUpdateTimer();
    
    public void stopModelUpdateTimer();
    
    public void createTimer();

    public List<ModelUpdateProblem> lookForProblems(Equipment equipment, SpecDto newSpec);

    public boolean isCompatibleUpdate(Equipment equipment, SpecDto newSpec);

    // Each fixBy remedy clears one problem lookForProblems reports for the equipment: the port's
    // interface ties and cables (PORT_CABLED, CONNECTOR_USED), the card in the slot
    // (SLOT_OCCUPIED), the room on its bayline or in its rack (TOO_BIG_FOR_BAYLINE/RACK). The
    // equipment is a managed entity of the caller's transaction.
    public void fixByRemovingInterfaceTieFromPort(Equipment equipment, PortDescription port);

    public void fixByRemovingCardFromSlot(Equipment equipment, SlotDescription slot);

    public void fixByRemovingCablesFromPort(Equipment equipment, PortDescription port);

    public void fixByAdjustingBaylinePlacements(Equipment equipment);

    public void fixByAdjustingRackPlacements(Equipment equipment);

    public void updateEquipmentSpec(Equipment equipment, SpecDto newSpec) throws Exception ;

}
