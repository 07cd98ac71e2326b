/*
 * Looks up, creates, updates and deletes Classification entities through the injected
 * EntityManager, using named queries for name searches and listings. Every name lookup goes
 * through the three-argument findByName. findOrCreate persists a new classification only when its
 * lookup returns nothing, which is why create() refuses. Deletion first visits each VfdItem, cloud
 * element and port classification that the named queries link to the classification, and either
 * drops that link or moves it to a replacement. The classification itself is removed last.
 */
package com.dalvevan.security.entity;

import com.dalvevan.vfd.entity.equipment.PortClassification;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.cloud.CloudElement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ClassificationFacade implements ClassificationFacadeLocal {
    private static final Logger log = Logger.getLogger(ClassificationFacade.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * Used only by deleteClassification, which hands it port classifications that cannot just be
     * cleared or relinked.
     */
    @EJB
    private VinnyLocal vinny;

    public Classification create() {
        // Always throws, so the only way to get a new Classification from this facade is
        // findOrCreate, which checks for an existing name first.
        throw new UnsupportedOperationException( "Classifications cannot be created, use findOrCreate instead." );
    }
    
    @Override
    public Classification findOrCreate(String name) {
        // There should be only one classification per name, so we always do a
        // case-insensitive, exact match on name
        List<Classification> classifications = this.findByName( name, 1, true );
        if ( classifications.size() > 0 ) {
            return classifications.get(0);
        }
        // A new entity is persisted only when the lookup, limited to one result and run with
        // ignoreCase set, found nothing. It is returned managed in the current persistence
        // context.
        Classification classification = new Classification().with( name );
        em.persist( classification );
        return classification;
    }

    @Override
    public Classification findByName(String name) {
        // Runs the same lookup as findOrCreate but returns null instead of creating anything when
        // the list is empty.
        List<Classification> classifications = this.findByName( name, 1, true );
        if ( classifications.size() > 0 ) {
            return classifications.get(0);
        }
        return null;
    }

    @Override
    public Classification find(Object id) {
        // em.find returns null when no row has this id.
        return em.find( Classification.class, id );
    }

    public List<Classification> findAll() {
        Query qry = em.createNamedQuery( "Classification.getAll" );
        List<Classification> list = (List<Classification>)qry.getResultList();
        // Sorting in memory requires Classification to be Comparable and replaces whatever order
        // the query produced.
        Collections.sort( list );
        return list;
    }

    public Classification edit(Classification item) {
        // merge returns the managed instance while the argument stays detached, so callers should
        // keep using the returned object.
        return em.merge( item );
    }

    /**
     * Find classifications with the given name.
     *
     * @param name Name to use for query
     * @param maxItems If greater than 0, limits the number of items returned to maxItems
     * @param ignoreCase Use case-insensitive comparison of the name
     * @return Sorted list of classifications
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Classification> findByName( String name, int maxItems, boolean ignoreCase ) {
        Query q;
        if ( ignoreCase ) {
            q = em.createNamedQuery( "Classification.findByNameIgnoreCase" );
        }
        else {
            q = em.createNamedQuery( "Classification.findByName" );
        }
        // Zero or a negative maxItems leaves the query unbounded.
        if ( maxItems > 0 ) {
            q.setMaxResults( maxItems );
        }
        q.setParameter( "name", name );
        List<Classification> list = (List<Classification>)q.getResultList();
        // The sort runs after the limit, so with maxItems 1 the single result is whatever the
        // query returned first, not the smallest classification overall.
        Collections.sort( list );

        return list;
    }

    @Override
    public void deleteClassification(Classification c12n, Classification replacementC12n) {

        //deal with classifications being used

        if (c12n == null)
            return;

        // A null replacement means every reference is dropped; otherwise each reference is moved
        // to the replacement. A null c12n has already returned before any query runs.
        if (replacementC12n == null) {

            //First, VfdItems
            Query qry = em.createNamedQuery("VfdItem.findByClassification");
            qry.setParameter("classification", c12n);

            List<VfdItem> vfdItems = (List<VfdItem>) qry.getResultList();

            for (VfdItem ent : vfdItems) {

                ent.removeFromClassifications(c12n);

            }

            //then CloudElement
            qry = em.createNamedQuery("CloudElement.findByClassification");
            qry.setParameter("classification", c12n);

            List<CloudElement> cloudElements = (List<CloudElement>) qry.getResultList();

            for (CloudElement ent : cloudElements) {

                ent.removeFromClassifications(c12n);

            }

            //then classified ports
            qry = em.createNamedQuery("PortClassification.findByClassification");
            qry.setParameter("classification", c12n);

            List<PortClassification> portClassifications = (List<PortClassification>) qry.getResultList();

            for (PortClassification pr : portClassifications) {

                // The overrides on the same device and port are counted. With two or more, for
                // example 2, pr is passed to vinny.whack; with one, pr stays and only its
                // classification is set to null.
                Set<PortClassification> set = pr.getDevice().getPortClassificationOverrides(pr.getPortDescription());
                if (set.size() > 1) {
                        vinny.whack(pr);
                } else {
                    pr.setClassification(null);
                }

            }

        } else {

            // Checked before any change, so a self-replacement fails with every reference left
            // untouched.
            if (c12n.equals(replacementC12n)) {
                throw new IllegalArgumentException("Cannot use deleted classification for replacement in deleteClassification");
            }

            //First, VfdItems
            Query qry = em.createNamedQuery("VfdItem.findByClassification");
            qry.setParameter("classification", c12n);

            List<VfdItem> vfdItems = (List<VfdItem>) qry.getResultList();

            for (VfdItem ent : vfdItems) {
                
                ent.removeFromClassifications(c12n);
                ent.addToClassifications(replacementC12n);

            }

            //then CloudElement
            qry = em.createNamedQuery("CloudElement.findByClassification");
            qry.setParameter("classification", c12n);

            List<CloudElement> cloudElements = (List<CloudElement>) qry.getResultList();

            for (CloudElement ent : cloudElements) {

                ent.removeFromClassifications(c12n);
                ent.addToClassifications(replacementC12n);

            }

            //then classified ports
            qry = em.createNamedQuery("PortClassification.findByClassification");
            qry.setParameter("classification", c12n);

            List<PortClassification> portClassifications = (List<PortClassification>) qry.getResultList();

            for (PortClassification pr : portClassifications) {

                Set<PortClassification> set = pr.getDevice().getPortClassificationOverrides(pr.getPortDescription());
                boolean found = false;
                // Scans every override for this device and port and sets found if any of them
                // already carries the replacement classification.
                for (PortClassification item : set) {

                    if (replacementC12n.equals(item.getClassification())) {
                        found = true;
                    }

                }

                if (found) {
                    //we need to whack here otherwise we create a port that is overridden twice by the same
                    //item
                    vinny.whack(pr);
                } else {
                    // No override carries the replacement yet, so this port classification is
                    // relinked in place.
                    pr.setClassification(replacementC12n);
                }

            }

        }

        // In both branches this runs only after every referrer returned by the three queries has
        // been unlinked or redirected.
        em.remove(c12n);

    }
}
