/*
 * Local EJB view of ProvisioningService; it adds no methods.
 */
package com.dalvevan.vnd.vndsu;

import javax.ejb.Local;

@Local
public interface ProvisioningServiceLocal extends ProvisioningService {
}
