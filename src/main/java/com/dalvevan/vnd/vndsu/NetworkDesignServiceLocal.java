/*
 * Local EJB view of NetworkDesignService that adds no methods of its own.
 */
package com.dalvevan.vnd.vndsu;

import javax.ejb.Local;

@Local
public interface NetworkDesignServiceLocal extends NetworkDesignService {
	
}
