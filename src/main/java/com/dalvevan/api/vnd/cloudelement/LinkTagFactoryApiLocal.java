package com.dalvevan.api.vnd.cloudelement;

import javax.ejb.Local;

/**
 * Local view of the link tag API: making and reading link tags ("protocol:param1:param2") and the
 * ties they describe.
 */
@Local
public interface LinkTagFactoryApiLocal extends LinkTagFactoryApi {
}
