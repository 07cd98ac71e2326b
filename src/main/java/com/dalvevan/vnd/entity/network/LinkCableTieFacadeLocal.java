/*
 * Local view of the LinkCableTie facade: keyed create, edit, find and list, plus in-place ordering
 * of ties by sequence.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface LinkCableTieFacadeLocal extends KeyedFacade {

    LinkCableTie create();
    LinkCableTie edit(LinkCableTie linkCableTie);
    LinkCableTie find(Object id);
    List<LinkCableTie> findAll();
    List<LinkCableTie> sortBySequence(List<LinkCableTie> lcTies);
}
