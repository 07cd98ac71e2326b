/*
 * Local EJB view giving callers BasicLinkTagSource through the LinkTagSource contract.
 */
package com.dalvevan.vnd.api.impl;

import javax.ejb.Local;

@Local
public interface BasicLinkTagSourceLocal extends LinkTagSource {
}
