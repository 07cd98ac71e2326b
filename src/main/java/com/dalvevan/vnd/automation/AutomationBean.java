/*
 * Keeps an in-memory catalog of automation templates and the processes started from them, in
 * static fields shared by every pooled instance of this stateless bean. The static block builds
 * three templates once. startProcess copies a template's tasks into a new ProcessInfoExt, seeds
 * its state with view and selection keys, and registers it; completeTask or failTask then advance
 * or stop that process. Lookups scan the lists in order, comparing keys with equals.
 */
package com.dalvevan.vnd.automation;

import com.dalvevan.api.RealmKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.UserRoles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Methods for retrieving metadata of all available templates and active processes.
 *
 * Produces various metadata types.
 */
@Stateless
public class AutomationBean implements AutomationLocal {

	private static final Logger log = Logger.getLogger(AutomationBean.class);

	/**
	 * Template, process and task keys all draw on this counter. With the three templates in the
	 * static block taking "1" to "3", the first process from the cable template gets "4" and its
	 * five task copies get "5" to "9".
	 */
	private static int nextKeySeq = 1;

	private static synchronized int nextKey() {
		return nextKeySeq++;
	}

	public static class CableForLinkTemplateInfo extends TemplateInfoExt {
		public CableForLinkTemplateInfo() {
			super("Tie Link to Cables", "Create a physical cable and associate it with the selected logical link.");
			tasks = new ArrayList<TaskInfo>();
			tasks.add(new TaskInfoExt(null, "Select Chassis A", "select-item;Chassis A;Chassis;ChassisAKey"));
			tasks.add(new TaskInfoExt(null, "Select Chassis Z", "select-item;Chassis Z;Chassis;ChassisZKey"));
			tasks.add(new TaskInfoExt(null, "Select Port A", "select-port-in-chassis;Port A;ChassisAKey;ParentAKey;ConnectorAKey"));
			tasks.add(new TaskInfoExt(null, "Select Port Z", "select-port-in-chassis;Port Z;ChassisZKey;ParentZKey;ConnectorZKey"));
			tasks.add(new TaskInfoExt(null, "Connect Cable", "create-cable;ParentAKey;ConnectorAKey;ParentZKey;ConnectorZKey;CableKey;NrmSingleSelection"));
		}
	}

	public static class DevicesForNodeTemplateInfo extends TemplateInfoExt {
		public DevicesForNodeTemplateInfo() {
			super("Tie Node to Devices", "Create or select physical devices and associate them with the logical node.");
			tasks = new ArrayList<TaskInfo>();
			tasks.add(new TaskInfoExt(null, "Select Devices", "link-devices-to-node;NrmSingleSelection"));
		}
	}

	public static class NodesForDeviceTemplateInfo extends TemplateInfoExt {
		public NodesForDeviceTemplateInfo() {
			super("Tie Device to Nodes", "Create or select logical nodes and associate them with the physical device.");
			tasks = new ArrayList<TaskInfo>();
			tasks.add(new TaskInfoExt(null, "Select Nodes", "link-nodes-to-device;NrmSingleSelection"));
		}
	}


	public static class NodeForNetworkSynchTemplateInfo extends TemplateInfoExt {
		public NodeForNetworkSynchTemplateInfo() {
			super("Synchronize node", "Synchronize node with network device.");
			tasks = new ArrayList<TaskInfo>();
			tasks.add(new TaskInfoExt(null, "Select Node", "synchronize-node-with-network"));
		}
	}

	/**
	 * Template descriptor.
	 */
	public static class TemplateInfoExt extends TemplateInfo {
		protected List<TaskInfo> tasks;

		public TemplateInfoExt(String name, String desc) {
			setKey(new RealmKey("automation_template", "" + nextKeySeq++));
			setName(name);
			setDescription(desc);
		}

		protected List<TaskInfo> getTasks() {
			return tasks;
		}
	}

	/**
	 * Process descriptor.
	 */
	public static class ProcessInfoExt extends ProcessInfo {
		private List<TaskInfo> tasks;

		/**
		 * The process key is taken before the task copies, so it is lower than each of its task
		 * keys. Every copy starts WAITING, then activateNextTask marks the first one ACTIVE. A
		 * template with no tasks gives a process that is COMPLETED at once.
		 */
		public ProcessInfoExt(TemplateInfoExt t) {
			setKey(new RealmKey("automation_process", "" + nextKey()));
			setTemplateKey(t.getKey());
			setName(t.getName());
			setDescription(t.getDescription());
			setStatusCode(StatusCode.ACTIVE);
			tasks = new ArrayList<TaskInfo>();
			for (TaskInfo task : t.getTasks()) {
				tasks.add(new TaskInfoExt(this, task.getName(), task.getDialogId()));
			}
			activateNextTask();
		}

		public List<TaskInfo> getTasks() {
			return tasks;
		}

		/**
		 * Tasks that are WAITING, COMPLETED or FAILED are left out. In the shown flow only
		 * activateNextTask sets a task ACTIVE, one per call, so the list holds the current task.
		 */
		public List<TaskInfo> getAvailableTasks() {
			List<TaskInfo> list = new ArrayList<TaskInfo>();
			for (TaskInfo t : tasks) {
				if (t.getStatusCode() == StatusCode.READY || t.getStatusCode() == StatusCode.ACTIVE) {
					list.add(t);
				}
			}
			return list;
		}

		/**
		 * Picks the first task in list order that is READY, ACTIVE or WAITING and makes it ACTIVE;
		 * an already ACTIVE task is returned again. For [COMPLETED, WAITING, WAITING] the second
		 * task becomes ACTIVE. When no such task is left, the process turns COMPLETED and null is
		 * returned.
		 */
		public TaskInfo activateNextTask() {
			for (TaskInfo t : tasks) {
				if (t.getStatusCode() == StatusCode.READY || t.getStatusCode() == StatusCode.ACTIVE || t.getStatusCode() == StatusCode.WAITING) {
					t.setStatusCode(StatusCode.ACTIVE);
					return t;
				}
			}
			setStatusCode(StatusCode.COMPLETED);
			return null;
		}

		/**
		 * The map is copied on every get and set, so callers never share the stored map. setState
		 * needs a non-null map, since copying null throws NullPointerException.
		 */
		private Map<String, Serializable> state = new HashMap<String, Serializable>();

		public Map<String, Serializable> getState() {
			return new HashMap<String, Serializable>(state);
		}

		public void setState(Map<String, Serializable> state) {
			this.state = new HashMap<String, Serializable>(state);
		}
	}

	/**
	 * Task descriptor.
	 */
	public static class TaskInfoExt extends TaskInfo {
		public TaskInfoExt(ProcessInfo process, String name, String dialog) {
			// Template-level tasks pass null and stay without a key or process key. Only the
			// per-process copies get keys, which getTaskInfo compares with equals.
			if (process != null) {
				setKey(new RealmKey("automation_task", "" + nextKey()));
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

	private static List<TemplateInfo> allTemplates = new ArrayList<TemplateInfo>();
	/**
	 * This is a copy-on-write list, so lookups and roll-ups iterate a snapshot while startProcess
	 * adds to it. Processes are never removed, so finished and failed ones stay findable by key.
	 */
	private static List<ProcessInfo> allProcesses = new CopyOnWriteArrayList<ProcessInfo>();
	static {
		allTemplates.add(new CableForLinkTemplateInfo());
		allTemplates.add(new DevicesForNodeTemplateInfo());
		allTemplates.add(new NodeForNetworkSynchTemplateInfo());
	}

	public List<TemplateInfo> getAllAvailableTemplates(UserRoles roles) {
		return allTemplates;
	}

	public List<ProcessInfo> getAllAvailableProcesses(UserRoles roles) {
		log.debug("getAllAvailableProcesses");
		List<ProcessInfo> list = new ArrayList<ProcessInfo>();
		for (ProcessInfo pi : allProcesses) {
			if (pi.getStatusCode() == StatusCode.ACTIVE) {
				list.add(pi);
			}
		}
		return list;
	}

	/**
	 * Collects the READY or ACTIVE tasks of each ACTIVE process. The cast holds because
	 * startProcess only adds ProcessInfoExt instances.
	 */
	public List<TaskInfo> getAllAvailableTasks(UserRoles roles) {
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		for (ProcessInfo pi : allProcesses) {
			if (pi.getStatusCode() == StatusCode.ACTIVE) {
				list.addAll(((ProcessInfoExt) pi).getAvailableTasks());
			}
		}
		return list;
	}

	public List<TemplateInfo> getSuggestedTemplates(Key view, List<Key> selection, UserRoles roles) {
		return allTemplates;
	}

	public TemplateInfo getTemplateInfo(RealmKey templateKey) {
		for (TemplateInfo ti : allTemplates) {
			if (ti.getKey().equals(templateKey)) {
				return ti;
			}
		}
		return null;
	}

	public ProcessInfo getProcessInfo(RealmKey processKey) {
		for (ProcessInfo pi : allProcesses) {
			if (pi.getKey().equals(processKey)) {
				return pi;
			}
		}
		return null;
	}

	public ProcessInfo startProcess(RealmKey templateKey, Key view, List<Key> selection, UserRoles roles) {
		TemplateInfo ti = getTemplateInfo(templateKey);
		if (ti == null) {
			return null;
		}
		ProcessInfoExt pi = new ProcessInfoExt((TemplateInfoExt) ti);
		// The state is a copy, so keys are put into it and written back through setState before
		// the process is registered. A single selected key is stored under NrmSingleSelection, the
		// name several template dialog ids use, as well as in the NrmSelection list. An empty
		// selection adds neither.
		Map<String, Serializable> state = pi.getState();
		if (view != null) {
			state.put("NrmViewKey", view.toRealmKey());
		}
		if (selection != null && !selection.isEmpty()) {
			if (selection.size() == 1) {
				state.put("NrmSingleSelection", selection.get(0).toRealmKey());
			}
			ArrayList<RealmKey> keys = new ArrayList<RealmKey>(selection.size());
			for (Key k : selection) {
				keys.add(k.toRealmKey());
			}
			state.put("NrmSelection", keys);
		}
		pi.setState(state);
		allProcesses.add(pi);
		return pi;
	}

	public Map<String, Serializable> getProcessState(RealmKey processKey) {
		ProcessInfoExt pi = (ProcessInfoExt) getProcessInfo(processKey);
		return pi == null ? null : pi.getState();
	}

	public void saveProcessState(RealmKey processKey, Map<String, Serializable> data) {
		ProcessInfoExt pi = (ProcessInfoExt) getProcessInfo(processKey);
		if (pi != null) {
			pi.setState(data);
		}
	}

	/**
	 * An unknown key, or a process that is COMPLETED or FAILED, gives an empty list rather than
	 * null.
	 */
	public List<TaskInfo> getAvailableTasks(RealmKey processKey, UserRoles roles) {
		ProcessInfoExt pi = (ProcessInfoExt) getProcessInfo(processKey);
		if (pi == null || pi.getStatusCode() != StatusCode.ACTIVE) {
			return new ArrayList<TaskInfo>();
		} else {
			return pi.getAvailableTasks();
		}
	}

	public TaskInfo getTaskInfo(RealmKey taskKey) {
		for (ProcessInfo pi : allProcesses) {
			for (TaskInfo ti : ((ProcessInfoExt) pi).getTasks()) {
				if (ti.getKey().equals(taskKey)) {
					return ti;
				}
			}
		}
		return null;
	}

	/**
	 * Only an ACTIVE or READY task is completed; any other status or an unknown key is ignored.
	 * Each completion lets activateNextTask pick the next task, so five calls on the current task
	 * bring a cable template process to COMPLETED.
	 */
	public void completeTask(RealmKey taskKey) {
		TaskInfoExt ti = (TaskInfoExt) getTaskInfo(taskKey);
		if (ti != null && (ti.getStatusCode() == StatusCode.ACTIVE || ti.getStatusCode() == StatusCode.READY)) {
			ti.setStatusCode(StatusCode.COMPLETED);
			ProcessInfoExt pi = (ProcessInfoExt) getProcessInfo(ti.getProcessKey());
			pi.activateNextTask();
		}
	}

	/**
	 * Marks both the task and its process FAILED, so the process drops out of the available
	 * listings while getProcessInfo still finds it. The message reads, for example, "Failed in
	 * Select Port A: " followed by the given text.
	 */
	public void failTask(RealmKey taskKey, String message) {
		TaskInfoExt ti = (TaskInfoExt) getTaskInfo(taskKey);
		if (ti != null && (ti.getStatusCode() == StatusCode.ACTIVE || ti.getStatusCode() == StatusCode.READY)) {
			ti.setStatusCode(StatusCode.FAILED);
			ProcessInfoExt pi = (ProcessInfoExt) getProcessInfo(ti.getProcessKey());
			pi.setStatusCode(StatusCode.FAILED);
			pi.setStatusMessage("Failed in " + ti.getName() + ": " + message);
		}
	}

	public boolean containsTemplate(RealmKey key) {
		return getTemplateInfo(key) != null;
	}

}
