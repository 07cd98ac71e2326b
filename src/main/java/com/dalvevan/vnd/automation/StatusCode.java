/*
 * Lifecycle states used for both automation processes and their tasks.
 */
package com.dalvevan.vnd.automation;

public enum StatusCode {

	UNKNOWN, WAITING, READY, ACTIVE, COMPLETED, FAILED;

} // process/task states
