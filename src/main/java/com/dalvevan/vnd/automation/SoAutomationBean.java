/*
 * Implements AutomationLocal with no effect: every lookup and list method returns null, the save,
 * complete and fail calls do nothing, and containsTemplate is always false. Callers therefore get
 * null where AutomationBean returns empty lists from getAvailableTasks and the roll-ups.
 * AutomationBean returns null only for unknown keys.
 */
package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.UserRoles;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Stubs for automation control in non-server context; not a bean (AutomationBean serves
 * AutomationLocal in the server).
 */
public class SoAutomationBean implements AutomationLocal {

	@Override
	public List<TemplateInfo> getSuggestedTemplates(Key view, List<Key> selection, UserRoles roles) {
		return null;
	}

	@Override
	public TemplateInfo getTemplateInfo(RealmKey templateKey) {
		return null;
	}

	@Override
	public ProcessInfo startProcess(RealmKey templateKey, Key view, List<Key> selection, UserRoles roles) {
		return null;
	}

	@Override
	public ProcessInfo getProcessInfo(RealmKey processKey) {
		return null;
	}

	@Override
	public Map<String, Serializable> getProcessState(RealmKey processKey) {
		return null;
	}

	@Override
	public void saveProcessState(RealmKey processKey, Map<String, Serializable> data) {
	}

	@Override
	public List<TaskInfo> getAvailableTasks(RealmKey processKey, UserRoles roles) {
		return null;
	}

	@Override
	public TaskInfo getTaskInfo(RealmKey taskKey) {
		return null;
	}

	@Override
	public void completeTask(RealmKey taskKey) {
	}

	@Override
	public void failTask(RealmKey taskKey, String message) {
	}

	@Override
	public List<TemplateInfo> getAllAvailableTemplates(UserRoles roles) {
		return null;
	}

	@Override
	public List<ProcessInfo> getAllAvailableProcesses(UserRoles roles) {
		return null;
	}

	@Override
	public List<TaskInfo> getAllAvailableTasks(UserRoles roles) {
		return null;
	}

	@Override
	public boolean containsTemplate(RealmKey key) {
		// This matches getTemplateInfo returning null, since no key is known to this class.
		return false;
	}
}
