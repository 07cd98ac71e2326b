/*
 * Remote EJB view of ProvisioningService; SecuredEJB names the local view as its delegate.
 */
package com.dalvevan.vnd.vndsu;

import com.dalvevan.nrm.codegen.annotations.SecuredEJB;

import javax.ejb.Remote;

@Remote
@SecuredEJB(delegateEJB = ProvisioningServiceLocal.class)
public interface ProvisioningServiceRemote extends ProvisioningService {
}
