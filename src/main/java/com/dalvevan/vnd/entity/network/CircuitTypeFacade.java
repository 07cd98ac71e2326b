/*
 * Stateless session bean that keeps CircuitType names unique and serves filtered, sorted and paged
 * listings of them. create and edit both look the name up first and throw IllegalArgumentException
 * on a clash, with edit accepting a match only when it is the same record by id. findPaginated and
 * countFiltered share one JPQL builder, which, unlike the channel listing, rejects an unmapped
 * sort field instead of ignoring it.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.circuit.FieldMappingUtil;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * @see CircuitType
 * @see CircuitTypeFacadeLocal
 * 
 * Session Bean implementation class CircuitTypeFacade
 */
@Stateless(name = "CircuitTypeFacade")
public class CircuitTypeFacade implements CircuitTypeFacadeLocal {

	private static final Logger log = Logger.getLogger(CircuitTypeFacade.class);

	@PersistenceContext
	private EntityManager em;

	@EJB
	private VinnyLocal vinny;
	
	@Override
	public Circuit create() {
		// The interface declares a Circuit return type, but this never returns; circuit types are
		// only made through create(String).
		throw new UnsupportedOperationException("Circuit type cannot be created without validating name.");
	}
	
	@Override
	public CircuitType create(String circuitTypeName) {
		// The case-sensitive lookup is used here, so "T1" and "t1" can both exist.
		CircuitType circuitType = findByName(circuitTypeName);
		if (circuitType != null) {
			throw new IllegalArgumentException("Cannot create circuit type named " + circuitTypeName + ". A circuit type already exists with this name.");
		}
		
		CircuitType newCircuitType = new CircuitType();
		newCircuitType.setName(circuitTypeName);
		em.persist(newCircuitType);
		
		return newCircuitType;
	}

	@Override
	public CircuitType edit(CircuitType circuitType) {
		CircuitType existingCircuitType = findByName(circuitType.getName());
		// A name match on another id is a clash; a match on the record's own id means it is being
		// saved with its own name.
		if (existingCircuitType != null && (existingCircuitType.getId() != circuitType.getId())) {
			throw new IllegalArgumentException("Cannot update circuit type to name: " + circuitType.getName()
					+ ". A circuit type already exists with this name.");		
		}
		
		return em.merge(circuitType);
	}


	@Override
	public CircuitType find(Object id) {
		return em.find(CircuitType.class, id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CircuitType> findAll() {
		Query qry = em.createNamedQuery("CircuitType.getAll");
		return qry.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CircuitType> findPaginated(String q, int page, int perPage, String sortField, boolean ascending) {
		// offset adjust for page
		int offset = (page-1)*perPage;
		// Example: page 2 with 25 per page gives offset 25, and page 0 or less clamps to 0; a
		// perPage of zero or less below returns every row.
		if (offset < 0) {
			offset = 0;
		}		
		Query qry = createFilteredCircuitTypesQuery(q, sortField, ascending, false);

		if (perPage > 0) {
			qry.setFirstResult(offset);
			qry.setMaxResults((int)perPage);
		}
		
		return qry.getResultList();
	}
	
	@Override
	public long countFiltered(String q) {
		Query qry = createFilteredCircuitTypesQuery(q, null, false, true);		
		return (Long) qry.getSingleResult();
	}
	
	private Query createFilteredCircuitTypesQuery(String q, String sortField, boolean ascending, boolean countOnly) {
		// count(*) is selected for countFiltered and the entity alias c for listings, with the
		// same where clause in both.
		String query = "SELECT " + (countOnly ? "count(*)" : "c")+ " FROM CircuitType c ";
		if (q != null && !"".equals(q)) {
			query += " where " + q;
		}

		if (sortField != null && !"".equals(sortField)) {
			String hibernateSortField = FieldMappingUtil.getHibernateField(sortField);
			if (hibernateSortField != null) {
				query += " order by " + hibernateSortField + " " + (ascending ? "ASC" : "DESC");
			} else {
				log.error("No mapped hibernate field for: " + sortField + ". No Sorting would be performed.");
				// Unlike the channel listing, an unmapped sort field fails the whole request.
				throw new IllegalArgumentException("Invalid sort field specified for circuit types");
			}
		}
		
		log.debug("query");				
		return em.createQuery(query);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public CircuitType findByName(String name, boolean ignoreCase) {
		CircuitType result = null;
		Query q = null;
		if (ignoreCase) {
			q = em.createNamedQuery("CircuitType.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("CircuitType.findByName");
		}
		q.setParameter("name", name);

		List<CircuitType> list = q.getResultList();
		// No row limit is set, so every match is fetched and only the first is kept; null means
		// nothing matched.
		if (list != null && list.size() > 0) {
			result = list.get(0);
		}
		log.debug("CircuitTypeFacade findByName: found " + result);
		return result;
	}
	
	@Override
	public CircuitType findByName(String name) {
		return findByName(name, false);
	}
	

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.network.CircuitTypeFacadeLocal#deleteCircuitType(long)
	 */
	@Override
	public void deleteCircuitType(long id) {
		CircuitType circuitType = find(id);
		// An unknown id is ignored without error.
		if (circuitType != null) {
			vinny.whack(circuitType);
		}	
	}

}
