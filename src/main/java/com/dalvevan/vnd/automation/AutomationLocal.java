package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.UserRoles;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * In the server AutomationBean implements this. Callers should handle null from the list and info
 * methods, because SoAutomationBean (outside the server) returns null for every call.
 * Templates, processes and tasks are addressed by RealmKey, while the view and selection arrive as
 * Key.
 */
@Local
public interface AutomationLocal {

// <editor-fold desc="Suggestion" defaultstate="collapsed">

	/**
	 * Compute suitable automation templates for the current view and selection.
	 * @param view current view key
	 * @param selection list of keys represented to indicate selection, or null for no selection
	 * @param roles Roles of active user.
	 * @return A list of zero or more templates.
	 */
	List<TemplateInfo> getSuggestedTemplates(Key view, List<Key> selection, UserRoles roles);

// </editor-fold>

// <editor-fold desc="Templates" defaultstate="collapsed">

	/**
	 * Retrieve template details.
	 * @return Info descriptor, or null if not found.
	 */
	TemplateInfo getTemplateInfo(RealmKey templateKey);

// </editor-fold>

// <editor-fold desc="Processes" defaultstate="collapsed">

	/**
	 * Start a new process according to the template.
	 * @param view soft initial view for the process, null if not applicable
	 * @param selection initial selected keys to act upon or "about", null if not applicable
	 * @param roles Roles of active user.
	 * @return Info descriptor, or null if the operation fails.
	 */
	ProcessInfo startProcess(RealmKey templateKey, Key view, List<Key> selection, UserRoles roles);

	/**
	 * Retrieve process details.
	 * @return Info descriptor, or null if not found.
	 */
	ProcessInfo getProcessInfo(RealmKey processKey);

	/**
	 * Retrieve current process state attributes.
	 * @return attribute map, may be empty, null for none.
	 */
	Map<String, Serializable> getProcessState(RealmKey processKey);

	/**
	 * Save data, e.g., in a waitstate between one task completion and the next.
	 * @param data attribute map, may be empty or missing values
	 */
	void saveProcessState(RealmKey processKey, Map<String, Serializable> data);

// </editor-fold>

// <editor-fold desc="Tasks" defaultstate="collapsed">

	/**
	 * Find out tasks to perform in the context of a specific process.
	 * @param roles Roles of active user.
	 * @return zero or more available tasks
	 */
	List<TaskInfo> getAvailableTasks(RealmKey processKey, UserRoles roles);

	/**
	 * Retrieve task details.
	 * @return Info descriptor, or null if not found.
	 */
	TaskInfo getTaskInfo(RealmKey taskKey);

	/**
	 * Complete task to advance process.
	 */
	void completeTask(RealmKey taskKey);

	/**
	 * Reports a task as failed. The message explains the cause and is meant for the process status
	 * text.
	 */
	void failTask(RealmKey taskKey, String message);

// </editor-fold>

// <editor-fold desc="Roll-ups" defaultstate="collapsed">

	/**
	 * Retrieve all available templates.
	 */
	List<TemplateInfo> getAllAvailableTemplates(UserRoles roles);

	/**
	 * Retrieve all currently active processes.
	 */
	List<ProcessInfo> getAllAvailableProcesses(UserRoles roles);

	/**
	 * Retrieve all currently active and available tasks in the system.
	 */
	List<TaskInfo> getAllAvailableTasks(UserRoles roles);

// </editor-fold>

	boolean containsTemplate(RealmKey key);

}
