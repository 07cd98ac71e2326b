/*
 * Stateless EJB managing Elevation entities and answering two height questions about a plan's
 * elevations: the vertical band shown for one elevation, and which elevation holds a given z. Both
 * height methods work on the in-memory collection from Plan.getElevations rather than on a query.
 * The create, merge, find and name-search methods use the injected EntityManager and named
 * queries.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ElevationFacade implements ElevationFacadeLocal {

    private static final Logger log = Logger.getLogger(ElevationFacade.class);
    @PersistenceContext
    private EntityManager em;

    @Override
    public Elevation create() {
        Elevation elevation = new Elevation();
        em.persist(elevation);
        return elevation;
    }

    @Override
    public Elevation edit(Elevation item) {
        return em.merge(item);
    }

    @Override
    public Elevation find(Object pkey) {
        return em.find(Elevation.class, pkey);
    }

    @Override
    public List<Elevation> findAll() {
        Query qry = em.createNamedQuery("Elevation.getAll");
        return (List<Elevation>) qry.getResultList();
    }

    @Override
    public List<Elevation> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Elevation.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Elevation.findByName");
        }
        // A maxItems of zero or less leaves the result unlimited.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Elevation> list = (List<Elevation>) q.getResultList();

        return list;
    }

    @Override
    public double[] getViewRange(Elevation elevation) {
        boolean hasLower = false;
        double z = elevation.getZ();
        // The band's top defaults to 1000 above z when no other elevation lies higher within that
        // distance.
        double next = z + 1000.0d;
        for (Elevation e : elevation.getPlan().getElevations()) {
            // This identity test skips the elevation itself. Another elevation at exactly the same
            // z is neither above nor below, so it is ignored too.
            if (e == elevation) {
                continue;
            }
            if (e.getZ() < z) {
                hasLower = true;
            } else if (e.getZ() > z && e.getZ() < next) {
                next = e.getZ();
            }
        }
        // Both ends drop by 0.01 so the next elevation's own z falls outside the band. Example:
        // with elevations at 0, 300 and 600, the elevation at 300 gives [299.99, 599.99] and the
        // one at 600 gives [599.99, 1599.99].
        return new double[]{z - 0.01, next - 0.01};
    }

    @Override
    public Elevation getElevationContainingZ(Plan plan, double z) {
        // Copied so that sorting does not reorder the plan's own collection.
        List<Elevation> list = new ArrayList<Elevation>(plan.getElevations());
        if (list.isEmpty()) {
            return null;
        } else if (list.size() == 1) {
            // A single elevation is returned whatever z is.
            return list.get(0);
        }
        // The scan below treats the natural order as ascending z.
        Collections.sort(list);
        Elevation prevElev = list.get(0);
        for (Elevation elev : list) {
            // The 0.000001 tolerance lets a z equal to an elevation's z count as inside that
            // elevation. Example with elevations 0, 300 and 600: z 450 and z 300 give 300, z -50
            // gives 0 because a z below every elevation returns the first, and z 900 gives 600.
            if (z < (elev.getZ() - 0.000001)) {
                return prevElev;
            }
            prevElev = elev;
        }
        return prevElev;
    }
}
