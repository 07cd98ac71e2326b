/*
 * Stateless bean that creates, finds and merges Region entities through an injected EntityManager,
 * and picks out the regions of a Plan that lie in an elevation band. getRegionTree builds on
 * findByPlanAndElevation: it takes those regions, collects the x/y points of the other items in
 * the same band, and hands both lists to polygonCalc, whose map it returns. Apart from find, every
 * lookup that returns a list sorts it by Region's natural order before returning it. No state is
 * kept between calls except the injected collaborators.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.polygon.PolygonCalc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

@Stateless
public class RegionFacade implements RegionFacadeLocal {

    /**
     * Used only by the debug dump in getRegionTree.
     */
    private static final Logger log = Logger.getLogger(RegionFacade.class);
    /**
     * Used only by getRegionTree to work out which items each region contains.
     */
    @EJB
    @Inject
    private PolygonCalc polygonCalc;
    
    @PersistenceContext
    @Inject
    private EntityManager em;

    @Override
    public Region create() {
        // The region is persisted at once, so the returned object is managed and later setter
        // calls in the same transaction are tracked.
        Region region = new Region();
        em.persist(region);
        return region;
    }

    @Override
    public Region find(Object id) {
        // Under standard JPA this returns null when no Region has this id.
        return em.find(Region.class, id);
    }

    @Override
    public List<Region> findAll() {
        Query qry = em.createNamedQuery("Region.getAll");
        List<Region> list = (List<Region>) qry.getResultList();
        // Sorts the query result in place by Region's natural order.
        Collections.sort(list);
        return list;
    }

    @Override
    public Region edit(Region item) {
        // merge returns a managed copy and leaves the argument detached, so callers must keep
        // using the returned object.
        return em.merge(item);
    }

    @Override
    public List<Region> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        // Both named queries take the same "name" parameter, so only the query choice depends on
        // ignoreCase.
        if (ignoreCase) {
            q = em.createNamedQuery("Region.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Region.findByName");
        }
        // A maxItems of zero or less means no limit. The limit is applied by the query before
        // sorting, so with 5 you get those 5 rows in sorted order, not the first 5 in Region
        // order.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Region> list = (List<Region>) q.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public List<Region> findByPlanAndElevation(Plan plan, double elevationLowerBound, double elevationUpperBound) {
        // Scans the plan's placements in memory rather than running a query.
        List<Region> regions = new ArrayList<>();
        for (VfdItemPlacement p : plan.getContent()) {
            VfdItem item = p.getItem();
            // Only Region items placed by a VfdItemLocation count, because only that placement
            // type gives a position to read z from.
            if (item instanceof Region && (p instanceof VfdItemLocation)) {
                Region r = (Region) item;
                // Elevation is taken from the placement position, not from the region's polygon.
                // For example, with bounds 0 and 3, z = 3.0000000005 is kept by the tolerance
                // below, but z = 3.00001 is dropped.
                double z = ((VfdItemLocation) p).getPosition().getZ();
                // small tolerance on both bounds
                boolean contained = z >= elevationLowerBound - 1e-09 && z <= elevationUpperBound + 1e-09;
                if (contained) {
                    regions.add(r);
                }
            }
        }
        Collections.sort(regions);
        return regions;
    }

    @Override
    public Map<Region, Set<VfdItem>> getRegionTree(Plan plan, double elevationLowerBound, double elevationUpperBound) {
        // Regions use the tolerant inclusive bounds of findByPlanAndElevation, while the
        // non-raceway items below use exact bounds.
        List<Region> regionList = findByPlanAndElevation(plan, elevationLowerBound, elevationUpperBound);
        List<com.dalvevan.vfd.polygon.Point> points = new ArrayList<>();
        for (VfdItemPlacement placement : plan.getContent()) {
            if (placement instanceof VfdItemLocation) {
                VfdItemLocation loc = (VfdItemLocation) placement;
                // A vertical raceway is placed by the z range of its polygon, from the first point
                // to the last, not by its position. It is included when it starts no more than
                // 0.01 above the lower bound and ends at or above it. For example, a polygon from
                // z = 0 to z = 5 with a lower bound of 2 passes (0 - 2 ≤ 0.01 and 2 ≤ 5). The
                // upper bound is never checked, and an empty polygon makes get(0) throw.
                if (loc.getItem() instanceof VerticalRaceway) {
                    List<Point3d> polygon = ((VerticalRaceway) loc.getItem()).getPolygon();
                    double sZ = polygon.get(0).z;
                    double eZ = polygon.get(polygon.size() - 1).z;
                    if (sZ - elevationLowerBound <= .01 && elevationLowerBound <= eZ) {
                        VfdItem item = loc.getItem();
                        // Each point carries the placement's x and y plus the item itself, so the
                        // result map can refer back to the item.
                        points.add(new com.dalvevan.vfd.polygon.Point(loc.getPosition().getX(), loc.getPosition().getY(), item));
                    }
                } else {
                    double z = loc.getPosition().getZ();
                    if (z >= elevationLowerBound && z <= elevationUpperBound) {
                        VfdItem item = loc.getItem();
                        // Regions are left out of the point list because they are the containers
                        // being tested against.
                        if(!(item instanceof Region)) {
                            points.add(new com.dalvevan.vfd.polygon.Point(loc.getPosition().getX(), loc.getPosition().getY(), item));
                        }
                    }
                }
            }
        }
        // The map comes straight from polygonCalc and is returned unchanged.
        Map<Region, Set<VfdItem>> tree = polygonCalc.getRegionContainmentTree(regionList, points);
        if (log.isDebugEnabled()) {
            log.debug("Region list:");
            for (Region r : regionList) {
                // The debug dump takes each region's first container, casts it to VfdItemLocation,
                // and offsets polygon points 0 and 2 by its position to print two corners. This
                // needs at least three polygon points, and it runs only when debug logging is on.
                VfdItemLocation loc = (VfdItemLocation) r.getContainers().iterator().next();
                Vector3D vLoc = loc.getPosition();
                double xOffset = vLoc.getX();
                double yOffset = vLoc.getY();
                List<Point3d> poly = r.getPolygon();
                Point3d p1 = poly.get(0);
                Point3d p2 = poly.get(2);
                log.debug(String.format("\t%s\t   %f, %f to %f, %f", r, p1.x + xOffset, p1.y + yOffset, p2.x + xOffset, p2.y + yOffset));
            }
            log.debug("Point list:");
            for (com.dalvevan.vfd.polygon.Point p : points) {
                log.debug("\t" + p);
            }
            log.debug("RegionTree:");
            for (Map.Entry<Region, Set<VfdItem>> e : tree.entrySet()) {
                log.debug(String.format("\t%s -> %s", e.getKey(), e.getValue()));
            }
        }
        return tree;
    }

    @Override
    public List<Region> findOnPlan(Plan plan, int maxItems) {
        Query qry = em.createNamedQuery("Region.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<Region> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public List<Region> findOnPlanByName(Plan plan, String name, int maxItems) {
        // Unlike findByName there is no case option. This one named query is always used, with
        // both plan and name bound.
        Query qry = em.createNamedQuery("Region.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Region> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }
}
