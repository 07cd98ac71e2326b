/*
 * Task record that starts WAITING and gets a key from its own counter when a process is given. Its
 * private state map is copied on every get and set.
 */
package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal specialization of TaskInfo for INTERNAL AUTOMATIONS ONLY!
 */
public class InternalTaskInfo extends TaskInfo {

	private static int nextKeySeq = 1;

	/**
	 * A null process leaves the key and process key unset, so the counter advances only for tasks
	 * bound to a process.
	 */
	public InternalTaskInfo(ProcessInfo process, String name, String dialog) {
		if (process != null) {
			setKey(new RealmKey("com.dalvevan.nrm.internal", "" + nextKeySeq++));
			setProcessKey(process.getKey());
		}
		setName(name);
		setDialogId(dialog);
		setStatusCode(StatusCode.WAITING);
	}

	private Map<String, Serializable> state = new HashMap<String, Serializable>();

	public Map<String, Serializable> getState() {
		return new HashMap<String, Serializable>(state);
	}

	public void setState(Map<String, Serializable> state) {
		this.state = new HashMap<String, Serializable>(state);
	}
}
