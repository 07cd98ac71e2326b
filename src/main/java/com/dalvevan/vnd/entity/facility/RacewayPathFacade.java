/*
 * Stateless EJB that creates, merges and finds RacewayPath entities by key, each through one call
 * on the injected EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.equipment.RacewayPath;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Abstraction over RacewayPath table
 */
@Stateless
public class RacewayPathFacade implements RacewayPathFacadeLocal {

  @PersistenceContext
  @Inject
  private EntityManager em;

  @Override
  public RacewayPath create() {
    RacewayPath path = new RacewayPath();
    // Persisted with no fields set; later changes in the same transaction are saved on commit.
    em.persist(path);
    return path;
  }

  @Override
  public RacewayPath edit(final RacewayPath item) {
    return em.merge(item);
  }

  @Override
  public RacewayPath find(final Object id) {
    // Returns null when no RacewayPath has this key.
    return (RacewayPath) em.find(RacewayPath.class, id);
  }
}
