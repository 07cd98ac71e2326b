package com.dalvevan.api.vnd;

import javax.ejb.Remote;

/**
 * Remote view of the path trace API.
 */
@Remote
public interface TraceApiRemote extends TraceApi {
}
