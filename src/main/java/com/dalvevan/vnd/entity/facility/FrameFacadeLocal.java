/*
 * Declares the local EJB contract for Frame entities: the usual create, merge, id lookup, listing
 * and name search, plus operations that lay out VfdItem objects inside a frame. Those layout
 * operations exchange FramePosition values to locate, fit, insert and remove items, report
 * utilization and free space, and convert X and Z coordinates into frame positions. Further
 * finders scope frames to a Plan or Bayline, optionally filtered by name.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.equipment.FramePosition;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FrameFacadeLocal extends EntityFacade {

    public Frame create();
    
    public Frame edit(Frame frame);

    public Frame find(Object id);

    public List<Frame> findAll();

    public List<Frame> findByName(String name, int maxItems, boolean ignoreCase);

    public double frameUtilization(Frame frame);

    public FramePosition findBestFitInsertPosition(Frame frame, VfdItem item, boolean checkAdjacent);

    public FramePosition findItemPosition(Frame frame, VfdItem item);

    public FramePosition findNearestInsertPosition(Frame frame, double row, double x);

    public VfdItem getItemAt(Frame frame, FramePosition pos);

    public double[][] getInsertionSpace(Frame frame, FramePosition pos);

    public boolean hasEnoughSpace(Frame frame, VfdItem item, FramePosition pos, boolean checkAdjacent);

    /**
     * The two insertItem overloads differ only in the extra spaceNeeded argument; both return a
     * VfdItemPlacement and take a flag that bypasses the space check.
     */
    public VfdItemPlacement insertItem(Frame frame, VfdItem item, FramePosition pos, boolean ignoreSpaceCheck);

    public VfdItemPlacement insertItem(Frame frame, VfdItem item, FramePosition pos, double spaceNeeded, boolean ignoreSpaceCheck);

    public void removeExtraSpace(Frame frame);

    /**
     * Both removal methods take a removeSpace flag, one identifying the item by object and the
     * other by its FramePosition.
     */
    public VfdItem removeItem(Frame frame, VfdItem item, boolean removeSpace);

    public VfdItem removeItemAt(Frame frame, FramePosition pos, boolean removeSpace);

    /**
     * Each plan or bayline finder takes a maxItems cap alongside its scope argument.
     */
    public List<Frame> findOnPlan(Plan plan, int maxItems);

    public List<Frame> findOnBayline(Bayline bayline, int maxItems);

    public List<Frame> findNestedInPlan(Plan plan, int maxItems);

    public List<Frame> findOnPlanByName(Plan plan, String name, int maxItems);

    public List<Frame> findOnBaylineByName(Bayline bayline, String name, int maxItems);

    public List<Frame> findNestedInPlanByName(Plan plan, String name, int maxItems);

    public String formatSpaceUtilizationSummaryProperty(String property, Frame frame);

    public List<VfdItem> listItemsInOrderForColumn(Frame frame, int column);

    public FramePosition convertLocationXZToFramePos(Frame frame, double xPos, double zPos);

    public double findNearestMountPosZCor(Frame frame, double zPos);

    public boolean hasEnoughSpaceNeglectCurItem(Frame frame, VfdItem item, double cardXPos, double cardZPos, double cardYPos, FramePosition pos, boolean ignoreSpaceCheck);
}
