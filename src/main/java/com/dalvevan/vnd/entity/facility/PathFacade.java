/*
 * Stateless EJB that persists, merges and finds Path entities. It also has a helper that scans a
 * set of paths for their largest sequence value.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Path;

import java.util.Set;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class PathFacade implements PathFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    public PathFacade() {
    }

    @Override
    public Path create() {
    	Path path = new Path();
        em.persist(path);
        return path;
    }

	@Override
	public Path edit(Path item) {
		return em.merge(item);
	}

    @Override
    public Path find(Object id)
    {
        return em.find(Path.class, id);
    }

	@Override
	public int getNextSequence(Set<Path> paths) {
		// Starting at 0 means an empty set, or one whose sequences are all 0 or below, yields 0.
		// Example: sequences 2, 5 and 3 give 5.
		int seq = 0;
		for (Path p : paths) {
			p.getSequence();
			if (p.getSequence() > seq) {
				seq = p.getSequence();
			}
		}
		return seq;
	}

  
}
