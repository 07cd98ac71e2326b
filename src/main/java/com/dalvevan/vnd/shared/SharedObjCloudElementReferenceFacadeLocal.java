/*
 * Local EJB view of the cloud element reference facade, adding typed create, edit, find and
 * findAll to KeyedFacade.
 */
package com.dalvevan.vnd.shared;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SharedObjCloudElementReferenceFacadeLocal extends KeyedFacade {
	SharedObjCloudElementReference create();
	SharedObjCloudElementReference edit(SharedObjCloudElementReference reference);
    SharedObjCloudElementReference find(Object id);
    List<SharedObjCloudElementReference> findAll();
}
