package com.dalvevan.api.vnd.cloudelement;

import javax.ejb.Remote;

/**
 * Remote view of the link tag API: making and reading link tags ("protocol:param1:param2") and
 * the ties they describe.
 */
@Remote
public interface LinkTagFactoryApiRemote extends LinkTagFactoryApi {
}
