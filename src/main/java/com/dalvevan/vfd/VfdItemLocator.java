package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import javax.ejb.Stateless;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

@Stateless
public class VfdItemLocator implements VfdItemLocatorLocal
{

    private static final Logger log = Logger.getLogger(VfdItemLocator.class);
    
    /**
     * Returns location of a point within given equipment in relation to the Plan.
     * 
     * @param item  VFD Item (Container, etc), the equipment or Rack.
     * @param loc   Logical Coordinates of the point within the Item
     * @return      Location of the point on the Plan.
     */
    @Override
    public Point3d locationOnPlan(VfdItem item, Point3d loc)
    {
        Point3d p = new Point3d();
        // The input point loc is left unchanged; the result goes into the new point p.
        xformToPlan(item).transform(loc, p);
        return p;
    }
    
    /**
     * Converts polygon within given equipment into polygon in relation to the Plan.
     * 
     * @param item  VFD Item (Container, etc), the equipment or Rack.
     * @param pts   Edge points of a polygon on the item.
     * @return      New edge points of the polygon as projected on the Plan.
     */
    @Override
    public double[] poly2dOnPlan(VfdItem item, double[] pts)
    {
        // Create location through equipment xform or rackxform
        Transform3D xform = xformToPlan(item);
        double[] newPts = new double[pts.length];
        
        // pts holds flat x,y pairs with z taken as 0. The z of each result is dropped. With an odd
        // length, the last value is never read and stays 0.0 in newPts.
        for (int i = 0; i + 1 < pts.length; i+=2)
        {
            Point3d p = new Point3d(pts[i], pts[i+1], 0);
            xform.transform(p);
            newPts[i] = p.x;
            newPts[i+1] = p.y;
        }
        
        return newPts;
    }
    
    /**
     * Gets a transform of logical positions of points within an item to positions on the Plan.
     * 
     * @param item  VFD Item
     * @return      Transform3D 
     */
    @Override
    public Transform3D xformToPlan(VfdItem item)
    {
        Transform3D xform = new Transform3D();
        xform.setIdentity();
        
        try
        {
            while (true)
            {
                // Only null, a Plan or a FacilityMap ends the walk, and the Plan or FacilityMap's
                // own placement is never applied. A root item therefore yields the identity.
                if (item == null || item instanceof Plan || item instanceof FacilityMap)
                {
                    return xform;
                }
                else
                {
                    // Every non-root item must have a container placement, or the walk throws
                    // here.
                    VfdItemPlacement placement = item.getSingleContainer();
                    log.debug("        placement=" + placement);
                    Transform3D xform1 = placement.getXform();
                    if (xform1 != null)
                    {
                        // This sets xform = xform1 * xform, so each container's transform is
                        // applied after those of the items inside it. Swapping the operands would
                        // apply the outermost placement first and give wrong positions.
                        xform.mul(xform1, xform);
                    }

                    item = placement.getContainer();
                    log.debug("        placements container=" + item);
                }
            }
        }
        catch (RuntimeException ex)
        {
            // The exception is logged and rethrown unchanged.
            log.error("xforToPlan failed", ex);
            throw (ex);
        }
    }
    
    @Override
    public Plan getPlan(VfdItem item)
    {
        VfdItemPlacement placement = null;
        
        while (true)
        {
            // Unlike xformToPlan, a FacilityMap does not end this walk. It is followed to its
            // container like any other item, and null is returned if no Plan is reached.
            if (item == null)
            {
                return null;
            }
            else if (item instanceof Plan)
            {
                return (Plan)item;
            }

            placement = (VfdItemPlacement)item.getSingleContainer();
            item = placement.getContainer();
        }
    }
    
}
