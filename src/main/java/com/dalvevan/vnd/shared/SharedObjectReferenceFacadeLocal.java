/*
 * Local EJB view of the base reference facade, adding typed create, edit, find and findAll to
 * KeyedFacade.
 */
package com.dalvevan.vnd.shared;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SharedObjectReferenceFacadeLocal extends KeyedFacade {
    SharedObjectReference create();

    SharedObjectReference edit(SharedObjectReference sharedObjectReference);

    SharedObjectReference find(Object id);

    List<SharedObjectReference> findAll();
}
