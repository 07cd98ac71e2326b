/*
 * Local EJB view of VfdItemLocator, offering plan-relative points, polygons and transforms, plus
 * the Plan that encloses an item.
 */
package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;

import javax.ejb.Local;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

@Local
public interface VfdItemLocatorLocal
{
    
    Point3d locationOnPlan(VfdItem item, Point3d loc);

    double[] poly2dOnPlan(VfdItem item, double[] pts);

    Transform3D xformToPlan(VfdItem item);

    Plan getPlan(VfdItem item);
    
}
