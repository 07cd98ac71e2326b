package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Metadata record describing a high-level process.
 * This is the internal version used to refer to an implementation.
 */
public abstract class InternalTemplateInfo extends TemplateInfo {

	private static final Logger log = Logger.getLogger(InternalTemplateInfo.class);

	/**
	 * Template keys, process ids and task keys share this counter. With two templates taking "1"
	 * and "2", a first startProcess uses "3" for the process id. Building the new template
	 * instance then takes "4", and its tasks take the next ones, in order.
	 */
	private static int nextKeySeq = 1;

	private static synchronized int nextKey() {
		return nextKeySeq++;
	}
	/**
	 * Subclasses must fill this before startProcess is called, because startProcess iterates it
	 * without a null check.
	 */
	protected List<TaskInfo> tasks;
	private Class<? extends InternalTemplateInfo> implementation;

	public InternalTemplateInfo(String name, String desc, Class<? extends InternalTemplateInfo> impl) {
		setKey(new RealmKey("com.dalvevan.nrm.internal", "" + nextKey()));
		setName(name);
		setDescription(desc);
		implementation = impl;
	}

	public List<TaskInfo> getTasks() {
		return tasks;
	}

	/**
	 * The implementation class needs a public no-argument constructor. Each process gets a fresh
	 * template instance, and finishProcess runs on that instance. Any exception while building it
	 * makes this return null. Tasks are copied from this template's list.
	 */
	public InternalProcessInfo startProcess() {
		InternalProcessInfo process = null;
		try {
			process = new InternalProcessInfo("" + nextKey(), (InternalTemplateInfo) implementation.getConstructor((Class[])null).newInstance((Object[])null));
		} catch (Exception e) {
			log.error("startProcess: unable to create " + implementation.getName(), e);
		}
		if (process != null) {
			for (TaskInfo task : tasks) {
				TaskInfo taskInstance = new TaskInfo();
				taskInstance.setDialogId(task.getDialogId());
				taskInstance.setKey(new RealmKey("com.dalvevan.nrm.internal", "" + nextKey()));
				taskInstance.setName(task.getName());
				taskInstance.setProcessKey(process.getKey());
				taskInstance.setStatusCode(StatusCode.WAITING);
				process.addTask(taskInstance);
			}
		}
		return process;
	}

	public abstract void finishProcess(Map<String, Serializable> attributes);

	/**
	 * "&" is replaced first, so the entities added afterwards are not escaped again. For example,
	 * a<b & 'c' becomes a&lt;b &amp; \'c\'. Null gives "Null Message".
	 */
	protected String safe(String s) {
		if (s == null) {
			return "Null Message";
		}
		return s.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("'", "\\'");
	}

}
