/*
 * Local EJB view of the port reference facade, adding typed create, edit, find and findAll to
 * KeyedFacade.
 */
package com.dalvevan.vnd.shared;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SharedObjectPortReferenceFacadeLocal extends KeyedFacade {
	SharedObjectPortReference create();
	SharedObjectPortReference edit(SharedObjectPortReference reference);
    SharedObjectPortReference find(Object id);
    List<SharedObjectPortReference> findAll();
}
