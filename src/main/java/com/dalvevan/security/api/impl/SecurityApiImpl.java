/*
 * Local and remote security API, run under UnsecuredApiInterceptor and with no token parameters.
 * It turns calls on detached DTOs into calls on three injected beans. Classifications are created
 * through the classification facade, deleted as a generic element by key through the element
 * designer, and updated by loading the entity by id and applying the DTO. Adding, removing and
 * listing a security object's classifications by name go to the security commands bean.
 */
package com.dalvevan.security.api.impl;

import com.dalvevan.api.security.SecurityApiLocal;
import com.dalvevan.api.security.SecurityApiRemote;
import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.security.SecurityCommandsLocal;
import com.dalvevan.security.entity.ClassificationFacadeLocal;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.api.impl.UnsecuredApiInterceptor;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

@Stateless(name = "SecurityApi", mappedName = "com.dalvevan.api.security.SecurityApiRemote")
@Interceptors(UnsecuredApiInterceptor.class)
public class SecurityApiImpl implements SecurityApiLocal, SecurityApiRemote {
	private static final Logger log = Logger.getLogger(SecurityApiImpl.class);

	@EJB
	private ElementDesignerLocal edb;

	@EJB
	private ClassificationFacadeLocal classificationFacade;

	@EJB
	private SecurityCommandsLocal securityCommands;

	@Override
	public DetachedClassification createClassification(String name) throws VndPersistenceException{
		return classificationFacade.findOrCreate(name);
	}
	
	@Override
	public void deleteClassification(DetachedClassification classification) {
		// Deletes the classification as a generic element by its key. A failed delete is
		// logged and reported to the caller as an EJBException.
		Pair<Boolean, String> result = edb.deleteElement(classification.getKey());
		// The first value of the pair is the success flag and the second is a message. Only false
		// is treated as failure, and its message goes into both the log and the exception.
		if (result.getA().equals(false)) {
			log.warn("deleteRealm: delete  failed, msg = " + result.getB());
			throw new EJBException("Deleting Classification failed: " + result.getB());
		}
	}
	
	@Override
	public void updateClassification(DetachedClassification classification) throws VndPersistenceException{
		try {
			// Any exception raised here is wrapped with its cause in VndPersistenceException. That
			// includes the NullPointerException thrown when find returns null for an unknown id.
			classificationFacade.find(classification.getId()).with(classification);
		} catch (Exception e) {
			throw new VndPersistenceException("Updating Classification failed.", e);
		}
	}
	
	@Override
	public void addClassificationToSecurityObject(DetachedSecurityObject so,String classificationName){
		// The detached object is passed as is, and the classification is chosen by name by the
		// commands bean.
		securityCommands.addClassificationByName(so,classificationName);
	}

	@Override
	public void removeClassificationFromSecurityObject(DetachedSecurityObject so,String classificationName){
		securityCommands.removeClassificationByName(so,classificationName);
	}

	@Override
	public List<String> getClassificationNames(DetachedSecurityObject so) {
		return securityCommands.getClassificationNames(so);
	}

}
