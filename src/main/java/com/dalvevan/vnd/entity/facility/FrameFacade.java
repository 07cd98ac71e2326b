/*
 * Stateless EJB that stores and looks up Frame entities through named queries and places items
 * inside a frame by geometry. A frame model either has fixed mount positions per column, with z
 * coordinates derived from its vertical displacement and spacing and optionally counted from the
 * top, or none, in which case positions fall every FRAME_UNIT_TO_METER of frame height. Columns
 * are equal-width bands of the frame width, and an item's (column, position) comes from the x/z of
 * its FramePlacement. Insertion runs hasEnoughSpace, then slackAt, then getInsertionSpace, which
 * probes getItemAt over per-column query results, before framePlacementFacade creates the
 * placement. The mountPosCor field is rewritten by every mountPosZCorList call.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.api.vfd.dto.model.DetachedFrameModel;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Provides implementation for the FrameFacadeLocal interface per the docs in
 * that interface.
 * <p>
 * The Frame is a generic piece of equipment that is part of a facility hierarchy. It is
 * a parent for other equipment such as patch panels and chassis.
 * 
 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal
 */
@Stateless
public class FrameFacade implements FrameFacadeLocal {
	/**
	 * Height of one frame unit in metres.
	 */
	private static final double FRAME_UNIT_TO_METER = 0.04445;
	
	/**
	 * Used only to warn about over-filled frames in frameUtilization.
	 */
	private static final Logger log = Logger.getLogger(FrameFacade.class);
	
	/**
	 * Every lookup, named query and persist in this bean goes through this EntityManager.
	 */
	@PersistenceContext
	@Inject
	private EntityManager em;
	
	/**
	 * Creates the FramePlacement that links an inserted item to this frame.
	 */
	@EJB
	@Inject
	private FramePlacementFacadeLocal framePlacementFacade;
	
	/**
	 * Used before each insertion so the item's existing container placements are handled before
	 * the new one is made.
	 */
	@EJB
	@Inject
	private VfdItemFacadeLocal vfdItemFacade;
	
	@EJB
	@Inject
	private VinnyLocal vinny;
	
	/**
	 * Supplies the sketch state assigned to every newly created frame.
	 */
	@EJB
	private LifeCycleStateFacadeLocal lifeCycleStateFacade;
	
	/**
	 * Overwritten and returned by each mountPosZCorList call, so its contents reflect only the
	 * most recent frame that was computed.
	 */
	private double[] mountPosCor;
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#create()
	 */
	@Override
	public Frame create() {
		// A new frame starts in the sketch life cycle state before it is persisted.
		Frame frame = new Frame();
		frame.setLifeCycleState(lifeCycleStateFacade.findSketchState());
		em.persist(frame);
		return frame;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#find(java.lang.Object)
	 */
	@Override
	public Frame find(Object id) {
		return em.find(Frame.class, id);
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findAll()
	 */
	@Override
	public List<Frame> findAll() {
		Query qry = em.createNamedQuery("Frame.getAll");
		List<Frame> frame = qry.getResultList();
		// Sorts by Frame's natural ordering rather than relying on the query's order.
		Collections.sort(frame);
		return frame;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#edit(com.dalvevan.vfd.entity.equipment.Frame)
	 */
	@Override
	public Frame edit(Frame item) {
		return em.merge(item);
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findByName(java.lang.String, int, boolean)
	 */
	@Override
	public List<Frame> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		// The choice of case-insensitive or exact match only selects which named query runs; both
		// bind the same "name" parameter.
		if (ignoreCase) {
			q = em.createNamedQuery("Frame.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("Frame.findByName");
		}
		// A maxItems of zero or less leaves the result unlimited.
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}
		q.setParameter("name", name);
		List<Frame> frames = q.getResultList();
		Collections.sort(frames);
		return frames;
	}	

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#frameUtilization(com.dalvevan.vfd.entity.equipment.Frame)
	 */
	@Override
	public double frameUtilization(Frame frame) {
		// Zero mount positions per column marks a free-mount frame, which is measured by summed
		// item heights instead of occupied positions.
		int numMountPos = ((FrameModel)frame.getModel()).getMountPositionsPerColumn();
		if (numMountPos == 0) { // Use lowest fit instead of mount position
			double totalContentHeight = 0.0;
			// Only IVolumetric items contribute height; other content counts as zero.
			for (VfdItemPlacement itemPlacement: frame.getContent()) {
				VfdItem item = itemPlacement.getItem();
				if (item instanceof IVolumetric) {
					totalContentHeight += ((IVolumetric)item).getHeight();
				}
			}

			// Re-reads the frame by id so the model and height come from the managed entity; the
			// content total above was taken from the instance passed in.
			frame = find(frame.getId());
			DetachedFrameModel model = (DetachedFrameModel)frame.getModel();
			int numColumns = model.getColumns();
			double frameSingleColumnHeight = frame.getHeight();
			double frameSumColumnHeights = numColumns * frameSingleColumnHeight;
			// For example, two columns of 2.0 m give 4.0 m of capacity; content of 4.0005 m is
			// tolerated, but 4.01 m logs a warning, and the ratio is still returned above 1.
			if (totalContentHeight > frameSumColumnHeights + 0.001) {	// Allow a slight fudge factor for rounding errors
				String format = "FrameUtilization: Frame %s is over filled - Frame height = %f, Frame columns = %d, total content height = %f";
				String logMessage = String.format(format, frame.getName(), frame.getHeight(), numColumns, totalContentHeight);
				log.warn(logMessage);
			}
			// For example, 1.0 m of content in two 2.0 m columns yields 0.25.
			return totalContentHeight / frameSumColumnHeights;
		}
		
		// Counts positions where getItemAt finds nothing; an item spanning several positions makes
		// every covered position count as used.
		int freeMountPos = 0;
		int totalMountPos = numMountPos * getNumColumns(frame);
		for (int i = 0; i < getNumColumns(frame); i++) {
			for (int j = 0; j < numMountPos; j++) {
				if (getItemAt(frame, new FramePosition(i, j)) == null)
					freeMountPos++;
			}
		}
		// For example, 2 columns of 40 positions with 20 free gives (80 - 20) / 80 = 0.75.
		return (double)(totalMountPos-freeMountPos) / (double)totalMountPos;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findBestFitInsertPosition(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.VfdItem, boolean)
	 */
	@Override
	public FramePosition findBestFitInsertPosition(Frame frame, VfdItem item, boolean allowingAdjust) {
		int numMountPos = ((FrameModel)frame.getModel()).getMountPositionsPerColumn();
		// Free-mount frames are scanned unit by unit from index 0 in each column, and the first
		// position with enough slack wins.
		if (numMountPos == 0){ // decide 1) order, 2) whether enough space, 3) where to be placed
			// Only the array's length, the column count, is used here.
			List<FramePlacement>[] locs = listLocationsInOrder(frame);
			// The same mutable FramePosition is updated and returned, so the caller receives this
			// instance with the winning column and position.
			FramePosition pos = new FramePosition(0, 0);
			
			for (int col = 0; col < locs.length; col++) {
				pos.setColumn(col);
				// The number of candidate positions is the frame height in whole units, truncated;
				// for example, 0.2 m / 0.04445 = 4.49 gives positions 0 to 3.
				for (int colPos = 0; colPos < (int)(frame.getHeight() / FRAME_UNIT_TO_METER); colPos++) {
					pos.setColumnPosition(colPos);
					if (hasEnoughSpace(frame, item, pos, allowingAdjust))
						return pos;
				}
			}
			// Null means no column had room for the item's height and width.
			return null;
		} else { 
			int numCol = getNumColumns(frame);

			//mount position coordinate
			double[] mountPosCor = mountPosZCorList(frame);
			
			// Columns are searched left to right and positions in index order, so the first fit by
			// index wins, which is the top when measured upward and the bottom otherwise.
			for (int i = 0; i < numCol; i++) {
				for (int j = 0; j < mountPosCor.length; j++) {
					// Occupied positions are skipped before the costlier space check.
					if (getItemAt(frame, new FramePosition(i, j)) == null) {
						if (hasEnoughSpace(frame, item, new FramePosition(i, j), allowingAdjust))
							return new FramePosition(i, j);
					}
				}
			}
			return null;
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findItemPosition(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.VfdItem)
	 */
	@Override
	public FramePosition findItemPosition(Frame frame, VfdItem item) {
		// The frame argument is not consulted; the position comes from whichever frame holds the
		// item's first FramePlacement.
		return getPlacementInFrame(item);
	}
	
	/**
	 * Takes the first FramePlacement found in the item's container set, in that set's iteration
	 * order, and converts its x/z to a column and position of that placement's own frame.
	 */
	private FramePosition getPlacementInFrame(Object child) {
		Set<VfdItemPlacement> parents = ((VfdItem)child).getContainers();
		Iterator<VfdItemPlacement> it = parents.iterator();	
		VfdItemPlacement parent;
		while(it.hasNext())
		{
			parent = (VfdItemPlacement)it.next();
			// Containers that are not FramePlacements, such as other kinds of placement, are
			// skipped.
			if(parent instanceof FramePlacement){
				double x = ((FramePlacement)parent).getX();
				double z = ((FramePlacement)parent).getZ();
				Frame parentItem = (Frame)((FramePlacement)parent).getContainer();
				FramePosition pos = convertLocationXZToFramePos(parentItem, x, z);
				return pos;
			}
		}
		// Null when the item is not placed in any frame.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findNearestInsertPosition(com.dalvevan.vfd.entity.equipment.Frame, double, double)
	 */
	@Override
	public FramePosition findNearestInsertPosition(Frame frame, double x, double z) {
		int numColumns = getNumColumns(frame);
		// For example, a 1.2 m wide frame with 2 columns gives 0.6 m columns, so x = 0.7 selects
		// column 1.
		double singleColWidth = frame.getWidth() * 1.0 / numColumns;
		int selectedCol = (int)Math.floor(x / singleColWidth);
		//get the coordinate list by z position
		double[] mountPosCor = mountPosZCorList(frame);
		
		//get the index of the closest mount positions with reference to the coordinate list
		double[] diffMountPosCor = new double[mountPosCor.length];
		for(int i = 0; i < mountPosCor.length; i++)
			diffMountPosCor[i] = Math.abs(z - mountPosCor[i]);
		
		// The position index is the one whose z coordinate is closest to z; ties go to the lower
		// index.
		int mountPos = findMinValueIndex(diffMountPosCor);
		
		return new FramePosition(selectedCol, mountPos);
	}
	
	/**
	 * Returns the array position index of the minimum value in double array arr.
	 *      
	 * @param arr
	 * @return
	 */
	private int findMinValueIndex(double[] arr) {
		// Uses a strict comparison, so the first of equal minima is kept; an empty array returns
		// 0.
		int min = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[min] > arr[i])
				min = i;
		}
		return min;
	}
	
	/**
	 * Returns an array of the z coordinates in meters of the mount positions,
	 * indexed by mount position, truncated to five decimal places.
	 * 
	 * NOTE: when the model is measured upward, index 0 is the top position;
	 * otherwise index 0 is the bottom position.
	 * 
	 * @param frame
	 * @return
	 */

	private double[] mountPosZCorList(Frame frame) {
		
		// The model is read from the frame instance passed in, not re-fetched by id.
		FrameModel frameModel = (FrameModel)frame.getModel();
		
			double verDisp = frameModel.getVerticalDisplacement();	//EROS to U/41
			double verSpac = frameModel.getVerticalSpacing();	//Adjacent U/41 to U/41
			int numMountPos = frameModel.getMountPositionsPerColumn();
			Boolean isMeasuredUpward = ((FrameModel)frame.getModel()).isMeasuredUpward();

			
			if (numMountPos != 0) {
				mountPosCor = new double[numMountPos];
				// Upward-measured models count from the top; for example, height 2.0, displacement
				// 0.1 and spacing 0.04445 give 1.9, 1.85555, 1.8111 for indices 0 to 2.
				if(isMeasuredUpward == true){
					mountPosCor[0] = frameModel.getHeight() - verDisp;
					for (int i = 1; i < numMountPos; i++) {
						mountPosCor[i] = frameModel.getHeight() - verDisp - i * verSpac;
					}	
				}else{
					// Otherwise counting starts one spacing above the displacement; with
					// displacement 0.1 and spacing 0.04445 this gives 0.14445, 0.1889, 0.23335.
					mountPosCor[0] = verDisp + verSpac;
					for (int i = 1; i < numMountPos; i++) {
						mountPosCor[i] = mountPosCor[0] + i * verSpac;
					}
				}
				
				// Truncates rather than rounds to five decimals, so 1.855559 becomes 1.85555;
				// coordinates compared elsewhere then share this precision.
				for (int i = 0; i < mountPosCor.length; i++) {
					int temp = (int)(mountPosCor[i]*100000);
					mountPosCor[i] = temp/100000.0;
				}
				return mountPosCor;
			} else {
				// Free-mount frames get one coordinate per whole unit of frame height, starting
				// one unit up; a 0.2 m frame yields 0.04445, 0.0889, 0.13335, 0.1778.
				mountPosCor = new double[(int)(frame.getHeight() / FRAME_UNIT_TO_METER)];
				for (int i = 0; i < mountPosCor.length; i++)
					mountPosCor[i] = FRAME_UNIT_TO_METER + i * FRAME_UNIT_TO_METER; 
				
				for (int i = 0; i < mountPosCor.length; i++) {
					int temp = (int)(mountPosCor[i] * 100000);
					mountPosCor[i] = temp/100000.0;
				}
					
				return mountPosCor;
			}
					
	}

	/**
	 * Negative values count back from size, so -1 with size 3 gives 2; values above size are
	 * clamped to size itself, so 5 gives 3, not 2.
	 */
	private int normalizePositionArgument(int pos, int size) {
		if (pos < 0)
			pos = size + pos; //postive mount position
		if (pos > size)
			pos = size;
		return pos;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#getItemAt(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.FramePosition)
	 */
	@Override
	public VfdItem getItemAt(Frame frame, FramePosition pos) {
		int numMountPos = ((FrameModel)frame.getModel()).getMountPositionsPerColumn();
		Boolean isMeasuredUpward = ((FrameModel)frame.getModel()).isMeasuredUpward();
		
		// Only the column is normalized; the position index is used as given.
		int col = pos.getColumn();
		int numColumns = getNumColumns(frame);
		col = normalizePositionArgument(col, numColumns);
		
		// The per-column item list is scanned in its sorted order, and the first item found
		// occupying the position is returned.
		List<VfdItem> list = listItemsInOrderForColumn(frame, col);
		// In free-mount frames items extend toward higher indices, so an item at a higher index
		// whose height exceeds the distance down to the queried index covers it.
		if (numMountPos == 0) {
		for (VfdItem vfdItem : list) {
			FramePosition itemPos = getPlacementInFrame(vfdItem);
			
			//get the item Height for different type
			double itemHeight = 0.0;
			// Height is taken only from Chassis, PatchPanel or Stack; any other item counts as
			// zero height and matches only at its exact position.
			if (vfdItem instanceof Chassis)
				itemHeight = ((Chassis)vfdItem).getHeight();
			if (vfdItem instanceof PatchPanel)
				itemHeight = ((PatchPanel)vfdItem).getHeight();
			if (vfdItem instanceof Stack)
				itemHeight = ((Stack)vfdItem).getHeight();
			
			// Positions are compared as indices derived from each item's placement z through
			// getPlacementInFrame.
			if (itemPos.getColumnPosition() == pos.getColumnPosition())
				return vfdItem;
			
			//define a list for mount position + valuez
			double[] mountLocZCor = mountPosZCorList(frame);
				
			//get the item between these positions
			if (itemPos.getColumnPosition() > pos.getColumnPosition() &&
					(itemHeight - (mountLocZCor[itemPos.getColumnPosition()] - 
							mountLocZCor[pos.getColumnPosition()]) > 0.0000001))
				return vfdItem;
		}	
		// Null means the position is free in this column.
		return null;
		}else {
		// In mount-position frames the direction of overlap depends on how the model counts
		// positions.
		for (VfdItem vfdItem : list) {
			FramePosition itemPos = getPlacementInFrame(vfdItem);
		
			//get the item Height for different type
			double itemHeight = 0.0;
			if (vfdItem instanceof Chassis)
				itemHeight = ((Chassis)vfdItem).getHeight();
			if (vfdItem instanceof PatchPanel)
				itemHeight = ((PatchPanel)vfdItem).getHeight();
			if (vfdItem instanceof Stack)
				itemHeight = ((Stack)vfdItem).getHeight();
		
			if (itemPos.getColumnPosition() == pos.getColumnPosition())
				return vfdItem;
				//define a list for mount position + valuez
				double[] mountLocZCor = mountPosZCorList(frame);
			
				//get the item between these positions
				if (isMeasuredUpward == false
						&& itemPos.getColumnPosition() > pos.getColumnPosition() &&
						(itemHeight - (mountLocZCor[itemPos.getColumnPosition()] - 
							mountLocZCor[pos.getColumnPosition()]) > 0.0000001))
					return vfdItem;
				// Top-down counting: an item at a lower index sits higher, so an item at index 2
				// of height 0.1 covers index 4 because 0.0889 < 0.1.
				if (isMeasuredUpward == true
						&& itemPos.getColumnPosition() < pos.getColumnPosition() &&
						((mountLocZCor[itemPos.getColumnPosition()] - 
								mountLocZCor[pos.getColumnPosition()]) < itemHeight))
					return vfdItem;
			}
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#hasEnoughSpace(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.VfdItem, com.dalvevan.vfd.entity.facility.FramePosition, boolean)
	 */
	@Override
	public boolean hasEnoughSpace(Frame frame, VfdItem item, FramePosition pos, boolean allowingAdjust) {
		// A null position never has room; insertItem relies on this to fall back to a best-fit
		// position.
		if (pos == null)
			return false;
		// Mount-position frames bound the position index by the model's count; free-mount frames
		// only reject negative indices.
		if (((FrameModel)frame.getModel()).getMountPositionsPerColumn() != 0) { //Use mount position
			//mount position coordinate
			if (pos.getColumn() < 0 || pos.getColumn() >= frame.getNumColumns()) //check column position range
				return false;
			if ( pos.getColumnPosition() < 0 || pos.getColumnPosition() >=
				((FrameModel)frame.getModel()).getMountPositionsPerColumn()) //check mounting position range
				return false;
			
			// Negative slack means the free vertical run starting at this position is shorter than
			// the item's height.
			double verticalSlack = slackAt(frame, item, pos);
			// Width is checked against the model's mount width, not the column width.
			return verticalSlack >= 0 && getMountWidth(frame) >= getItemWidth(item);
		} else {//Use free position, so no item exists, item can start anywhere
			if (pos.getColumn() < 0 || pos.getColumn() >= frame.getNumColumns()) //check column position range
				return false;
			if ( pos.getColumnPosition() < 0)
				return false;
			
			double verticalSlack = slackAt(frame, item, pos);
			return verticalSlack >= 0 && getMountWidth(frame) >= getItemWidth(item);	
		}
	}
	
	/**
	 * Unlike hasEnoughSpace, this ignores the item itself when looking for blockers, so it can
	 * test whether the item fits at a new position with given dimensions.
	 */
	@Override
	//check if there is enough space to move item away
	public boolean hasEnoughSpaceNeglectCurItem(Frame frame, VfdItem item, double height, double width, double depth, FramePosition pos, boolean allowingAdjust) {
		boolean isMeasuredUpward = ((FrameModel)frame.getModel()).isMeasuredUpward();
		int numMountPosition = ((FrameModel)frame.getModel()).getMountPositionsPerColumn();
		//free mounting position
		double frameWidth = ((FrameModel)frame.getModel()).getWidth();
		double frameDepth = ((FrameModel)frame.getModel()).getDepth();
		double verDisp = ((FrameModel)frame.getModel()).getVerticalDisplacement();
			// The frame's overall width and depth are compared first; failing either rejects the
			// move before any position is examined.
			if (frameWidth < width || frameDepth < depth)
					return false;
		if (numMountPosition != 0) {
			// Top-down counting: the scan moves to higher indices, which are lower positions, and
			// the first other occupant bounds the space below pos.
			if (isMeasuredUpward == true) {
				for(int i = pos.getColumnPosition()+1; i < numMountPosition; i++) {
					VfdItem occupant = getItemAt(frame, new FramePosition(pos.getColumn(), i));
					// compareTo returning 0 identifies the moving item itself, which is skipped.
					if (occupant != null && item.compareTo(occupant) != 0)
						return (mountPosZCorList(frame)[pos.getColumnPosition()]- mountPosZCorList(frame)[i]) >= height;
				}
				// With no blocker below, the space runs down to z = 0.
				return mountPosZCorList(frame)[pos.getColumnPosition()] >= height;				
			}else {
				// Bottom-up counting: the scan moves to lower indices, and the first other
				// occupant bounds the space.
				for(int i = pos.getColumnPosition()-1; i >= 0; i--) {
					VfdItem occupant = getItemAt(frame, new FramePosition(pos.getColumn(), i));
					if (occupant != null && item.compareTo(occupant) != 0)
						return (mountPosZCorList(frame)[pos.getColumnPosition()]- mountPosZCorList(frame)[i]) >= height;
				}				
				// With no blocker, the space runs down to the model's vertical displacement.
				return (mountPosZCorList(frame)[pos.getColumnPosition()]- verDisp) >= height;								
			}
		} else {
				// Free-mount frames use the placement order in the column: the item's own
				// placement bounds the top and the preceding placement bounds the bottom.
				List<FramePlacement> list = listLocationsInOrderForColumn(frame, pos.getColumn());
				int i = 0;
				
				for (FramePlacement framePlacement : list) {
					if (framePlacement.getItem().compareTo(item) == 0) {
						break;
					}
					i++;
				}
								
				// The bottom falls back to 0 when the item is the first placement in the column.
				double z[] = new double[]{roundDownToMountingPosition(i==0 ?0: list.get(i-1).getZ()), roundUpToMountingPosition(list.get(i).getZ())};
				
				if (z[1] -z[0] - height >= 0)
					return true;
				else
					return false;
		}	
		
	}
	

	//Input: Container(Frame); Position of We insert(pos);
	//Output: Return the insertion Space(zSpaceZone[],xSpace)
	
	@Override
	public double[][] getInsertionSpace(Frame frame, FramePosition pos){
		// Returns {x range, z range}, each as {low, high}; the z range stays {0, 0} when the
		// starting position is itself occupied.
		int numMountPos = ((FrameModel)frame.getModel()).getMountPositionsPerColumn();
		Boolean isMeasuredUpward = ((FrameModel)frame.getModel()).isMeasuredUpward();
		
		double verDisp = ((FrameModel)frame.getModel()).getVerticalDisplacement();
		double z[] = new double[]{0.0, 0.0};
		
		//Insertion Space Vertically
		if(numMountPos == 0){
			double[] mountPosZcorList = mountPosZCorList(frame);
			
			// Walks to lower indices while positions are free; the upper bound is always the z at
			// pos and the lower bound is the z just below the free run, or 0 at the end.
			for (int i = pos.getColumnPosition(); 
					i >= 0 && getItemAt(frame, new FramePosition(pos.getColumn(), i)) == null; i--) 
				{
					if(i-1 < 0)
						z= new double[]{0.0, mountPosZcorList[pos.getColumnPosition()]};
					else 
						z= new double[]{mountPosZcorList[i-1], mountPosZcorList[pos.getColumnPosition()]};
				}
		}else{
			//Get a list of mounting location z-coordinates
			double[] mountPosZcorList = mountPosZCorList(frame);
		
			//TOP to BOTTOM
			if (isMeasuredUpward == true){
			// Top-down counting: free positions lie toward higher indices, so the lower bound is
			// the z of the first occupied index past the run, or 0 when the run reaches the last
			// index.
			for (int i = pos.getColumnPosition(); 
					i < numMountPos && getItemAt(frame, new FramePosition(pos.getColumn(), i)) == null; i++) 
				{
					if(i+1 == numMountPos)
						z= new double[]{0.0, mountPosZcorList[pos.getColumnPosition()]};
					else 
						z= new double[]{mountPosZcorList[i+1], mountPosZcorList[pos.getColumnPosition()]};
				}
			} else {
			//BOTTOM to TOP
			for (int i = pos.getColumnPosition(); 
					i >= 0 && getItemAt(frame, new FramePosition(pos.getColumn(), i)) == null; i--) 
				{
					// Bottom-up counting: the run ends at the model's vertical displacement if it
					// reaches index 0.
					if(i-1 < 0)
						z= new double[]{verDisp, mountPosZcorList[pos.getColumnPosition()]};
					else 
						z= new double[]{mountPosZcorList[i-1], mountPosZcorList[pos.getColumnPosition()]};
				}				
			}
			
		}
		
		//Insertion Space Horizontally
		
		
		int numColumns = getNumColumns(frame);
		// Each column is centered on the mount width; for example, 0.6 m columns with a 0.5 m
		// mount width leave 0.05 m bars, so column 1 spans x 0.65 to 1.15.
		double singleColumnWidth = frame.getWidth() * 1.0 / numColumns;
		
		//Get the column number
		int selectedCol = normalizePositionArgument( pos.getColumn(), numColumns );
		
		//assume there are 2 sides of frame bar on both side of a column
		double selectedFrameColStart = selectedCol * singleColumnWidth;
		
		//define mount width
		double mountWidth = getMountWidth(frame);
		
		//the thickness of frame bar
		double frameBarThickness = (singleColumnWidth - mountWidth) / 2;
		double x[] = new double[]{ selectedFrameColStart + frameBarThickness, selectedFrameColStart + frameBarThickness + mountWidth };
		
		return new double[][]{x, z};
	}
	
	/**
	 * Returns the free vertical run at pos minus the item's height; for example, a 0.2 m run and a
	 * 0.1 m item give 0.1.
	 */
	double slackAt(Frame frame, VfdItem itemToInsert, FramePosition pos) {
		getInsertionSpace(frame, pos);
		double z[] = getInsertionSpace(frame, pos)[1];
		
		double requiredHeight = getItemHeight(itemToInsert);
		
		return (z[1] - z[0]) - requiredHeight;
	}
	
	/**
	 * Zero for items that are not IVolumetric, so such items always fit vertically.
	 */
	double getItemHeight(VfdItem item) {
		double height = 0.0;
		if (item instanceof IVolumetric)
			height = ((IVolumetric)item).getHeight();
		return  height;
	}
	
	double getItemWidth(VfdItem item) {
		double width = 0.0;
		if (item instanceof IVolumetric)
			width = ((IVolumetric)item).getWidth();
		return  width;
	}

	
	//z : up to mount positon(41)	
	double roundUpToMountingPosition(double z) {
		double mountPointBase = 0.0;
		double mountPointSpacing = FRAME_UNIT_TO_METER;
		
		int pos = (int) ((z - mountPointBase) / mountPointSpacing);
		return mountPointBase + pos * mountPointSpacing;
	}
	
	/**
	 * Truncates toward zero to a multiple of FRAME_UNIT_TO_METER; for example, 0.1 gives 2 units,
	 * or 0.0889.
	 */
	double roundDownToMountingPosition(double z) {
		double mountPointBase = 0.0;
		double mountPointSpacing = FRAME_UNIT_TO_METER;
		
		int pos = (int) ((z - mountPointBase) / mountPointSpacing);
		
		return mountPointBase + pos * mountPointSpacing;
	}
	
	/**
	 * Same truncation with an implicit base of 0.
	 */
	double roundToMountPosition(double z) {
		double mountPointSpacing = FRAME_UNIT_TO_METER;
		int pos = (int) (z / mountPointSpacing);
		return pos * mountPointSpacing;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#insertItem(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.VfdItem, com.dalvevan.vfd.entity.facility.FramePosition, boolean)
	 */
	@Override
	public VfdItemPlacement insertItem(Frame frame, VfdItem item, FramePosition pos, boolean adjust) {
		// A best-fit position is computed only when no position is given; it is used below because
		// hasEnoughSpace returns false for a null position.
		FramePosition pos2 = (pos == null ? findBestFitInsertPosition(frame, item, false) : null);
		if (hasEnoughSpace(frame, item, pos, false)) { // There's enough room, directly add it
			// Runs only once space is confirmed, so a failed insert leaves the item's existing
			// placements alone.
			vfdItemFacade.removeAllContainerPlacements(item);
			//Added XZ position calculation below
			double z[][] = getInsertionSpace(frame, pos);
			
			// The placement takes the left edge of the insertion space as x and the top of the
			// free run, z[1][1], as z.
			if(((FrameModel)frame.getModel()).getMountPositionsPerColumn() != 0)
				return framePlacementFacade.create().with(z[0][0], z[1][1]).with(item, frame);
			//Free mount position, Z = VRF's 0
			else
				return framePlacementFacade.create().with(z[0][0], z[1][1]).with(item, frame);

		} else {
			// A given position that lacks room is not replaced by a best-fit one; only a null
			// position falls back.
			if (pos == null && pos2 != null) {
				vfdItemFacade.removeAllContainerPlacements(item);
				//Added XZ position calculation below
				double z[][] = getInsertionSpace(frame, pos2);
				
				if(((FrameModel)frame.getModel()).getMountPositionsPerColumn() != 0)
					return framePlacementFacade.create().with(z[0][0], z[1][1]).with(item, frame);
				//Free mount position, Z = frame's 0
				else
					return framePlacementFacade.create().with(z[0][0], z[1][1]).with(item, frame);
			}
			else {
				if (adjust && hasEnoughSpace(frame, item, pos, true)) {
				}
				// Null tells the caller that nothing was placed.
				return null;
				
			}
				
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#insertItem(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.VfdItem, com.dalvevan.vfd.entity.facility.FramePosition, double, boolean)
	 */
	@Override
	public VfdItemPlacement insertItem(Frame frame, VfdItem item, FramePosition pos, double preferredZ, boolean adjust) {

		
		// Free-mount and mount-position frames take separate paths here, but both place the item
		// at the left edge and the top of the free run.
		if(((FrameModel)frame.getModel()).getMountPositionsPerColumn() == 0){
			if (hasEnoughSpace(frame, item, pos, false)) { // There's enough room, directly add it
				double z[][] = getInsertionSpace(frame, pos);
				preferredZ = roundDownToMountingPosition(preferredZ);
				double itemHeight = getItemHeight(item);
				
				if (preferredZ+itemHeight >= z[1][1])
					preferredZ = roundDownToMountingPosition(z[1][1] - itemHeight);
				if (preferredZ < z[1][0])
					preferredZ = z[1][0] ;
				
				// The new placement's x is the left edge of the mount area in the target column.
				double newX = z[0][0];
				preferredZ = z[1][1];
				
				vfdItemFacade.removeAllContainerPlacements(item);
				return framePlacementFacade.create().with(newX, preferredZ).with(item, frame);
			}	
			else {

				if (adjust && hasEnoughSpace(frame, item, pos, true)) {
				}
				return null;
			}
			
		}else{
			if (hasEnoughSpace(frame, item, pos, false)) { // There's enough room, directly add it
				// The preferred z passed in is replaced by the top of the free run.
				double z[][] = getInsertionSpace(frame, pos);	//z[0] = x range, z[1] = z range
				double newX = z[0][0];
				preferredZ = z[1][1];
				vfdItemFacade.removeAllContainerPlacements(item);
				return framePlacementFacade.create().with(newX, preferredZ).with(item, frame);
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Builds one sorted item list per column, indexed by column number.
	 */
	private List<VfdItem>[] listItemsInOrder(Frame frame) {
		int numColumns = getNumColumns(frame);
		List<VfdItem> [] itemsInOrder = new List[numColumns];

		for (int col = 0; col < numColumns; col++)
			itemsInOrder[col] = listItemsInOrderForColumn(frame, col);
		
		return itemsInOrder;
	}
	
	@Override
	public List<VfdItem> listItemsInOrderForColumn(Frame frame, int col) {
		Query qry = em.createNamedQuery("Frame.listItemsInOrderForColumn");
		int numColumns = getNumColumns(frame);
		// Column bands are [col * width, (col + 1) * width]; for example, the second of two 0.6 m
		// columns binds colMin 0.6 and colMax 1.2.
		double singleColumnWidth = frame.getWidth() * 1.0 / numColumns;
		
		double colMin = col * singleColumnWidth;
		double colMax = (col+1) * singleColumnWidth;
		
		qry.setParameter("frame", frame); //bind frame parameter of the named query
		qry.setParameter("colMin", colMin); //bind colMin parameter of the named query
		qry.setParameter("colMax", colMax);
		
		List<VfdItem> list = qry.getResultList();
		// Items come back in their natural order, which getItemAt and the HTML summary rely on for
		// scan order.
		Collections.sort(list);
		return list;
	}
	
	/**
	 * One placement list per column, indexed by column number.
	 */
	private List<FramePlacement> [] listLocationsInOrder(Frame frame) {
		int numColumns = getNumColumns(frame);
		List<FramePlacement> [] framePlacements = new List [numColumns];
		for (int col = 0; col < numColumns; col++)
			framePlacements[col] = listLocationsInOrderForColumn(frame, col);
		return framePlacements;
	}
	
	/**
	 * Unlike the item list, these placements are not sorted here, so their order is whatever the
	 * named query returns; removeItemAt and removeExtraSpace index and stack by that order.
	 */
	private List<FramePlacement> listLocationsInOrderForColumn(Frame frame, int col) {
		Query qry = em.createNamedQuery("Frame.listLocationsInOrderForColumn");
		qry.setParameter("frame", frame);
		int numColumns = getNumColumns(frame);
		double singleColumnWidth = frame.getWidth() * 1.0 / numColumns;
		double colMin = col * singleColumnWidth;
		double colMax = (col+1) * singleColumnWidth;
		qry.setParameter("colMax", colMax);
		qry.setParameter("colMin", colMin);
		return qry.getResultList();
	}
	
	/**
	 * Re-fetches the frame by id so the column count comes from the managed entity's model.
	 */
	private int getNumColumns(Frame frame) {
		
		Frame frameEntity = find(frame.getId());
		return ((FrameModel)frameEntity.getModel()).getColumns();
	}

	/**
	 * Reads the mount width from the re-fetched entity, as getNumColumns does for columns.
	 */
	private double getMountWidth(Frame frame) {
		
		Frame frameEntity = find(frame.getId());
		return ((FrameModel)frameEntity.getModel()).getMountWidth();
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#removeExtraSpace(com.dalvevan.vfd.entity.equipment.Frame)
	 */
	@Override	//stack all items in each column from the bottom
	public void removeExtraSpace(Frame frame) {
		// Rewrites z directly on the placements returned by the query; no merge call is made here.
		int numColumns = getNumColumns(frame);
		
		for (int col = 0; col < numColumns; col++) {
			List<FramePlacement> list = listLocationsInOrderForColumn (frame, col);
			// Each column restarts at z = 0 and items are stacked in list order; heights 0.1 and
			// 0.2 give z values 0 and 0.1.
			double z = 0.0;
			for (FramePlacement loc : list) {
				loc.setZ(z);
				double height = getItemHeight(loc.getItem());
				z += height;	
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#removeItem(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.VfdItem, boolean)
	 */
	@Override
	public VfdItem removeItem(Frame frame, VfdItem item, boolean adjust) {
		// Returns null when the item has no frame placement.
		FramePosition pos = findItemPosition(frame, item);
		return pos == null ? null : removeItemAt(frame, pos, adjust);
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#removeItemAt(com.dalvevan.vfd.entity.equipment.Frame, com.dalvevan.vfd.entity.facility.FramePosition, boolean)
	 */
	@Override
	public VfdItem removeItemAt(Frame frame, FramePosition pos, boolean adjust) {
		// The position here is an index into the column's placement list, not a mount position.
		int col = pos.getColumn();
		int posInCol = pos.getColumnPosition();
		
		List<FramePlacement> list = listLocationsInOrderForColumn(frame, col);
		// A negative index counts from the end, so -1 selects the last placement; an index at or
		// past the size returns null.
		posInCol = normalizePositionArgument(posInCol, list.size());
		if (posInCol >= list.size())
			return null;
		FramePlacement loc = list.get(posInCol);
		// With adjust, every later placement moves down by the removed item's span; a bottom at
		// 0.1 with height 0.1 gives dz = -(0.1778 - 0.0889) = -0.0889.
		if (adjust) {
			double zBottom = loc.getZ();
			double zTop = loc.getZ() + getItemHeight(loc.getItem());
			double dz = -(roundUpToMountingPosition(zTop)-roundDownToMountingPosition(zBottom));
			for (int i = posInCol+1; i < list.size(); i++) {
				FramePlacement movingLoc = list.get(i);
				movingLoc.setZ(movingLoc.getZ()+dz);
			}
		}
		
		// The item is read before the placement is handed to vinny.whack so it can still be
		// returned.
		VfdItem removed = loc.getItem();
		vinny.whack(loc);
		return removed;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findOnPlan(com.dalvevan.vfd.entity.facility.Plan, int)
	 */
	@Override
	public List<Frame> findOnPlan(Plan plan, int maxItems) {
		Query qry = em.createNamedQuery("Frame.findOnPlan");
		qry.setParameter("plan",plan);
		// A maxItems of zero or less means no limit.
		if (maxItems > 0) qry.setMaxResults(maxItems);
		List<Frame> frame = qry.getResultList();
		Collections.sort(frame);
		return frame;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findOnBayline(com.dalvevan.vfd.entity.facility.Bayline, int)
	 */
	@Override
	public List<Frame> findOnBayline(Bayline bayline, int maxItems) {
		Query qry = em.createNamedQuery("Frame.findOnBayline");
		qry.setParameter("bayline",bayline);
		if (maxItems > 0) qry.setMaxResults(maxItems);
		List<Frame> racks = qry.getResultList();
		Collections.sort(racks);
		return racks;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findNestedInPlan(com.dalvevan.vfd.entity.facility.Plan, int)
	 */
	@Override
	public List<Frame> findNestedInPlan(Plan plan, int maxItems) {
		// Frames directly on the plan come first, limited by maxItems; the nested query has no
		// limit, so the combined list can exceed maxItems.
		Query qry = em.createNamedQuery("Frame.findOnPlan");
		qry.setParameter("plan",plan);
		if (maxItems > 0) qry.setMaxResults(maxItems);
		List<Frame> racks = qry.getResultList();
		
		qry = em.createNamedQuery("Frame.findNestedInPlan");
		qry.setParameter("plan",plan);

		racks.addAll(qry.getResultList());
		// The merged lists are sorted together, so the result has no direct-before-nested
		// grouping.
		Collections.sort(racks);
		return racks;
	}	

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findOnPlanByName(com.dalvevan.vfd.entity.facility.Plan, java.lang.String, int)
	 */
	@Override
	public List<Frame> findOnPlanByName(Plan plan, String name, int maxItems) {
		// Both the plan and the name are bound to the named query, and the result is sorted before
		// it is returned.
		Query qry = em.createNamedQuery("Frame.findOnPlanByNameIC");
		qry.setParameter("plan",plan);
		if (maxItems > 0) qry.setMaxResults(maxItems);
		qry.setParameter("name", name);
		List<Frame> racks = qry.getResultList();
		Collections.sort(racks);
		return racks;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findOnBaylineByName(com.dalvevan.vfd.entity.facility.Bayline, java.lang.String, int)
	 */
	@Override
	public List<Frame> findOnBaylineByName(Bayline bayline, String name, int maxItems) {
		Query qry = em.createNamedQuery("Frame.findOnBaylineByNameIC");
		qry.setParameter("bayline",bayline);
		if (maxItems > 0) qry.setMaxResults(maxItems);
		qry.setParameter("name", name);
		List<Frame> racks = qry.getResultList();
		Collections.sort(racks);
		return racks;
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findNestedInPlanByName(com.dalvevan.vfd.entity.facility.Plan, java.lang.String, int)
	 */
	@Override
	public List<Frame> findNestedInPlanByName(Plan plan, String name, int maxItems) {
		// Direct matches take priority: if they already fill maxItems, the nested query is
		// skipped.
		Query qry = em.createNamedQuery("Frame.findOnPlanByNameIC");
		qry.setParameter("plan",plan);
		if (maxItems > 0) qry.setMaxResults(maxItems);
		qry.setParameter("name", name);
		List<Frame> racks = qry.getResultList();
		
		if (maxItems > 0 && racks.size() >= maxItems) {
			Collections.sort(racks);
			return racks;
		}
		
		qry = em.createNamedQuery("Frame.findNestedInPlanByNameIC");
		qry.setParameter("plan",plan);
		// The nested query is limited to the remaining quota; for example, a limit of 10 with 7
		// direct matches allows 3 more.
		if (maxItems > 0) qry.setMaxResults(maxItems-racks.size());
		qry.setParameter("name", name);

		racks.addAll(qry.getResultList());
		Collections.sort(racks);
		return racks;
	}

	/**
	 * The first argument is never read; the result is an HTML fragment with the item table between
	 * two tooltip cells.
	 */
	@Override
	public String formatSpaceUtilizationSummaryProperty(String unusedVal, Frame frame)
	{
		StringBuffer spaceTable = new StringBuffer();			
		spaceTable.append("Space Information \n");
		spaceTable.append(getMainTableHead());
		
		spaceTable.append(addSpaceContentTooltipColumn("left"));
		spaceTable.append(getSpaceTableHead());
		
		int numColumns = getNumColumns(frame);
		int id = 0;
		List<VfdItem> itemsInFrame = new ArrayList<VfdItem>();
		// Items are gathered from every column and then sorted once across the whole frame.
		for (int col = 0; col < numColumns; col++) {
			List<VfdItem> itemsInCol = listItemsInOrderForColumn (frame, col);
			itemsInFrame.addAll(itemsInCol);
		}
		Collections.sort(itemsInFrame);
		for (VfdItem item : itemsInFrame) {
			// Only Chassis and PatchPanel items produce rows, but id still increments for every
			// item.
			if(item instanceof Chassis)
				spaceTable.append(formatSpaceTableRow(item.getName(),"Chassis",item.getKey().toString(),id));
			else if(item instanceof PatchPanel)
				spaceTable.append(formatSpaceTableRow(item.getName(),"PatchPanel",item.getKey().toString(),id));
			id++;
		}
		
		spaceTable.append(getSpaceTableFooter());
		spaceTable.append(addSpaceContentTooltipColumn("right"));
		spaceTable.append(getMainTableFooter());

		return spaceTable.toString();
	}
	private String getMainTableHead()
	{
		return "<table style=\"border:0px;border-collapse: collapse;margin:0px;border-spacing:0px\"><tr>";
	}
	private String getMainTableFooter()
	{
		return "</tr></table>";
	}
	private String getSpaceTableHead()
	{
		return "<td><table id='vmx_tttbl'><thead><tr><th id='vmx_indicatorColumn' class='hide_ttcolumn'>indicator</th><th>Name</th><th>Type</th></tr></thead><tbody>";
	}
	private String getSpaceTableFooter()
	{
		return "</tbody></table></td>";
	}
	private String formatSpaceTableRow(String name, String type, String key, int id)
	{
		// The item key becomes the row id and the argument to notifyGraph; only the name passes
		// through escapeHtml.
		String row = "<tr style='cursor:pointer;' id='" + key + "' symbol='" + type + "' class='vis-has-tooltip' onmousedown=\"notifyGraph('drillInto','"+key + "');\" >"; 
		row+= ("<td id='vmx_indicator_" + key + "' class='hide_ttcell' style=\"white-space:nowrap;\">" + key + "</td>");
		row+= ("<td style=\"white-space:nowrap;\">" + escapeHtml(name) + "</td>");
		row+= ("<td style=\"white-space:nowrap;\">" + type + "</td>");
		row+="</tr>";
		return row;
	}
	// escapes HTML special characters so item names are shown as text
	private String escapeHtml(String text)
	{
		// Null input is returned as null and not converted to an empty string.
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Replaces the five characters &, <, >, " and ' with entities; all other characters
			// are copied unchanged.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * The side value ends up in the div id, for example vmxtt_left or vmxtt_right.
	 */
	private String addSpaceContentTooltipColumn(String side)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<td style=\"vertical-align:top;border:0px\">");
		sb.append("<div id='vmxtt_"+side+"' class='hide_ttblock vmxTooltip' style='position:absolute;'>Loading...");
		sb.append("</div></td>");
		return sb.toString();
	}
	
	//x,z to frame coordinate
	@Override
	public FramePosition convertLocationXZToFramePos(Frame frame, double x, double z){
		int numMountPos = ((FrameModel)frame.getModel()).getMountPositionsPerColumn();
		int mountPos;
		// With mount positions, z maps to the index with the nearest coordinate, as in
		// findNearestInsertPosition.
		if (numMountPos != 0){
				double[] mountPosCor = mountPosZCorList(frame);
				double[] diffMountPosCor = new double[mountPosCor.length];
				for(int i = 0; i < mountPosCor.length; i++)
					diffMountPosCor[i] = Math.abs(z - mountPosCor[i]);
				mountPos = findMinValueIndex(diffMountPosCor);
			}
		else 
			mountPos = (int)((z + 0.0001) / FRAME_UNIT_TO_METER);	//0.0001 is used to avoid kinds of rounding issues
		
		int numColumns = getNumColumns(frame);
		double singleColumnWidth = frame.getWidth() * 1.0 / numColumns;
		
		// Truncation makes x on a column boundary belong to the right-hand column; for example, x
		// = 0.6 with 0.6 m columns gives column 1.
		int col = (int)(x / singleColumnWidth);
		
		return new FramePosition(col, mountPos);		
	}
	
	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.FrameFacadeLocal#findNearestMountPosZCor(com.dalvevan.vfd.entity.equipment.Frame, double)
	 */
	@Override
	public double findNearestMountPosZCor(Frame frame, double z) {
		// Snaps z to the nearest mount coordinate; with coordinates 0.14445 and 0.1889, z = 0.17
		// returns 0.1889.
		double[] mountPosCor = mountPosZCorList(frame);
		double[] diffMountPosCor = new double[mountPosCor.length];
		for(int i = 0; i < mountPosCor.length; i++)
			diffMountPosCor[i] = Math.abs(z - mountPosCor[i]);
		int mountPos = findMinValueIndex(diffMountPosCor);
		return mountPosCor[mountPos];
	}	
}
