/*
 * Local EJB view of the VFD item reference facade, adding typed create, edit, find and findAll to
 * KeyedFacade.
 */
package com.dalvevan.vnd.shared;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SharedObjectVfdItemReferenceFacadeLocal extends KeyedFacade {
	SharedObjectVfdItemReference create();
	SharedObjectVfdItemReference edit(SharedObjectVfdItemReference reference);
    SharedObjectVfdItemReference find(Object id);
    List<SharedObjectVfdItemReference> findAll();
}
