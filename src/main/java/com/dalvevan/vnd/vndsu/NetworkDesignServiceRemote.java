/*
 * Remote EJB view of NetworkDesignService; @SecuredEJB names the local interface as its delegate.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.nrm.codegen.annotations.SecuredEJB;

import javax.ejb.Remote;

@Remote
@SecuredEJB(delegateEJB=NetworkDesignServiceLocal.class)
public interface NetworkDesignServiceRemote extends NetworkDesignService {
	
}
