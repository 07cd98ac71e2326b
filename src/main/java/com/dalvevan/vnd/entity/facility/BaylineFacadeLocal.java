/*
 * Declares the local EJB contract for Bayline entities. Besides create, edit, lookup by key and
 * name search, it groups operations that take a Bayline and a VfdItem together with either an
 * integer slot position or a pair of double coordinates. These operations return positions, items
 * or BaylineLocation records. Callers depend only on these signatures, and the container supplies
 * the implementing bean.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.BaylineLocation;

import java.util.List;

import javax.ejb.Local;

@Local
public interface BaylineFacadeLocal extends EntityFacade
{
    Bayline create();

    Bayline edit(Bayline accessLocn);

    Bayline find(Object id);

    List<Bayline> findAll();

    /**
     * Takes the same name, maxItems and ignoreCase triple as the findByName and findByLabel
     * searches on the other facades in this package.
     */
    List<Bayline> findByName(String name, int maxItems, boolean ignoreCase);

    public boolean hasEnoughSpace(Bayline bayline, VfdItem item, int pos,
            boolean bFlip);

    /**
     * Checks whether the item placed at slot pos would have room for the new width.
     */
    public boolean hasEnoughSpaceNeglectCurItem(Bayline bayline, VfdItem item, double newWidth, int pos);

    public boolean isHitOnItem(Bayline bayline, VfdItem item, double gcx,
            double gcy);

    public int findNearestInsertPosition(Bayline bayline,
            VfdItemLocation itemLoc, double gcx, double gcy);

    public int findBestFitInsertPosition(Bayline bayline, VfdItem item,
            boolean bFlip);

    /**
     * Two overloads place an item: this one by double coordinates, the next by integer slot and
     * flip flag, and both return the resulting BaylineLocation.
     */
    public BaylineLocation insertItem(Bayline bayline, VfdItem item, double x,
            double y);
    
    public BaylineLocation insertItem(Bayline bayline, VfdItem item, int pos,
            boolean bFlip);

    public int findItemPosition(Bayline bayline, VfdItem item);

    public VfdItem getItemAt(Bayline bayline, int position);
    
    public List<VfdItem> listItemsInOrder(Bayline bayline);
    
    public List<BaylineLocation> listLocationsInOrder(Bayline bayline);
    
    /**
     * Removal works either by naming the item or by slot index through removeItemAt; both take the
     * removeExtra flag and return a VfdItem.
     */
    public VfdItem removeItem(Bayline bayline, VfdItem item, boolean removeExtra);
    
    public VfdItem removeItemAt(Bayline bayline, int position, 
        boolean removeExtra);
    
    public void removeExtraSpace(Bayline bayline);
    
    public List<Bayline> findOnPlan(Plan plan, int maxItems);
    
    public List<Bayline> findOnPlanByName(Plan plan, String partialName, 
        int maxItems);
}
