/*
 * Process whose tasks are added one by one and worked off in list order, where the current task is
 * the first that is neither COMPLETED nor FAILED. finishTask completes that task and failTask
 * fails it. Once finishTask finds no open task left, it hands the process attributes to the
 * template's finishProcess.
 */
package com.dalvevan.vnd.automation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal specialization of ProcessInfo for INTERNAL AUTOMATIONS ONLY!
 */
public class InternalProcessInfo extends ProcessInfo {

	protected List<TaskInfo> tasks;

	public InternalProcessInfo(String id, InternalTemplateInfo template) {
		tasks = new ArrayList<TaskInfo>();
		this.id = id;
		this.template = template;
	}

	private String id;

	public String getId() {
		return id;
	}

	private InternalTemplateInfo template;

	public void finishTask() {
		for (TaskInfo task : tasks) {
			if (!task.getStatusCode().equals(StatusCode.COMPLETED) && !task.getStatusCode().equals(StatusCode.FAILED)) {
				task.setStatusCode(StatusCode.COMPLETED);
				break;
			}
		}
		// Only finishTask reaches finishProcess, so a process whose last open task is failed
		// through failTask never calls it.
		if (getTask() == null) {
			template.finishProcess(super.getAttributes());
		}
	}

	public void addTask(TaskInfo taskInstance) {
		tasks.add(taskInstance);
	}

	public void failTask() {
		for (TaskInfo task : tasks) {
			if (!task.getStatusCode().equals(StatusCode.COMPLETED) && !task.getStatusCode().equals(StatusCode.FAILED)) {
				task.setStatusCode(StatusCode.FAILED);
				break;
			}
		}
	}

	public TaskInfo getTask() {
		for (TaskInfo task : tasks) {
			if (!task.getStatusCode().equals(StatusCode.COMPLETED) && !task.getStatusCode().equals(StatusCode.FAILED)) {
				return task;
			}
		}
		return null;
	}

	public void setAttribute(String name, Serializable value) {
		super.getAttributes().put(name, value);
	}



}
