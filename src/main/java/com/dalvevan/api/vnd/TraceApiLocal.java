package com.dalvevan.api.vnd;

import javax.ejb.Local;

/**
 * Local view of the path trace API.
 */
@Local
public interface TraceApiLocal extends TraceApi {
}
