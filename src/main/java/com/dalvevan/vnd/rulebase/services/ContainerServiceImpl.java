/*
 * Finds where an item sits among its containers, starting from the item's set of container
 * placements. getPlacementInFrame turns the first frame placement it finds into a frame position
 * through the frame facade. getContainerList walks placements upward recursively into one shared
 * list, with the outermost container first.
 */
package com.dalvevan.vnd.rulebase.services;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Service to handle container relationships.
 * 
 */
@Stateless
public class ContainerServiceImpl implements ContainerService {

	private static final Logger log = Logger.getLogger(ContainerServiceImpl.class);

	@EJB
	@Inject
	private ElevationFacadeLocal elevationFacade;

	@EJB
	private FrameFacadeLocal framefacade;

	/**
	 * Constructor
	 */
	public ContainerServiceImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public FramePosition getPlacementInFrame(Object child){
		// The child must be a VfdItem or this cast throws; only the child's own placements are
		// examined, not those of its containers.
		Set<VfdItemPlacement> parents = ((VfdItem)child).getContainers();
		Iterator<VfdItemPlacement> it = parents.iterator();
		double x, z;
		while(it.hasNext()){
			VfdItemPlacement parent = it.next();
			// The first frame placement in the set's iteration order decides the result; if there
			// is no frame placement, null is returned.
			if(parent instanceof FramePlacement){
				x = ((FramePlacement)parent).getX();
				z = ((FramePlacement)parent).getZ();
				Frame parentItem = (Frame)((FramePlacement)parent).getContainer();
				FramePosition pos = framefacade.convertLocationXZToFramePos(parentItem, x, z);
				int numMountPos = ((FrameModel)(Object)parentItem.getModel()).getMountPositionsPerColumn();
				// When the frame model has mount positions per column, column and column position
				// each rise by one: a converted column 0, position 2 is returned as 1, 3.
				if(numMountPos != 0){
					pos.setColumn(pos.getColumn()+1);
					pos.setColumnPosition(pos.getColumnPosition()+1);
					return pos;
				} else {
					return pos;
				}
			}
		}
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public List<Parent> getContainerList(Object child) {
		List<Parent> list = new ArrayList<Parent>();
		if (child instanceof VfdItem) {
			VfdItem eq = (VfdItem) child;
			for (VfdItemPlacement p : eq.getContainers()) {
				getContainerList(p.getContainer(), p, list);
			}
		}
		return list;
	}

	/**
	 * Each entry is inserted at index 0 and its own containers are walked afterwards, so a device
	 * in rack R on plan P gives [R], then [P, R]. A Parent already in the list is skipped without
	 * recursing.
	 */
	List<Parent> getContainerList(Object object, VfdItemPlacement placement, List<Parent> list) {
		Parent parent = new Parent(object, placement, object.getClass().getSimpleName());
		if (!list.contains(parent)) {
			// Only a plan reached through an item location gets an elevation, picked by the Z of
			// that location's position.
			if (object instanceof Plan && placement instanceof VfdItemLocation) {
				VfdItemLocation itemLocation = (VfdItemLocation) placement;
				Elevation elevation = elevationFacade.getElevationContainingZ((Plan)object, itemLocation.getPosition().getZ());
				parent.setElevation(elevation);
			}
			if(placement instanceof DevicePlacement) {
				parent.setSlot(((DevicePlacement)placement).getFirstSlot());
			}
			// Always have the top level plan inserted at the beginning of the list
			list.add(0, parent);
			
			if (object instanceof VfdItem) {
				VfdItem eq = (VfdItem) object;
				for (VfdItemPlacement p : eq.getContainers()) {
					getContainerList(p.getContainer(), p, list);
				}
			}
		}
		return list;
	}
	
}
