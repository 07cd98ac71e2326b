/*
 * Stateless EJB for PortDescription entities with create, merge, key lookup, listing and a
 * device-scoped search. The search chooses its named query by whether a search string was given,
 * binds the device model in both cases and applies the row cap last.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortDescription;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PortDescriptionFacade implements PortDescriptionFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public PortDescription create() {
        PortDescription port = new PortDescription();
        this.em.persist(port);
        return port;
    }

    @Override
    public PortDescription edit(final PortDescription port) {
        return this.em.merge(port);
    }

    @Override
    public PortDescription find(final Object id) {
        return (PortDescription) this.em.find(PortDescription.class, id);
    }

    @Override
    public List<PortDescription> findAll() {
        final Query qry = this.em.createNamedQuery("PortDescription.getAll");
        return qry.getResultList();
    }

    @Override
    public List<PortDescription> findByDeviceAndSearchString(
            final DeviceModel deviceModel,
            final String searchString,
            final int maxItems) {

        Query q;
        // A null or empty searchString falls back to the device-only query, which has no
        // searchString parameter to bind; a string of only spaces still counts as given and runs
        // the search query.
        if ((searchString != null) && !"".equals(searchString)) {
            q = this.em.createNamedQuery("PortDescription.findByDeviceAndSearchString");
            q.setParameter("searchString", searchString);
        } else {
            q = this.em.createNamedQuery("PortDescription.findByDevice");
        }

        q.setParameter("deviceModel", deviceModel);

        // Zero or a negative value means no limit.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        final List<PortDescription> list = q.getResultList();
        return list;
    }
}
