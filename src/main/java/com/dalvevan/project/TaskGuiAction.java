/*
 * Provides a task GUI action whose label is set at construction; all other properties are
 * constants, and execute only logs the event at debug level.
 */
package com.dalvevan.project;

import com.dalvevan.vnd.gui.api.GuiAction;

import javax.faces.event.ActionEvent;

import org.apache.log4j.Logger;

public class TaskGuiAction implements GuiAction {
	private static final Logger log = Logger.getLogger(TaskGuiAction.class);

	private final String label;

	public TaskGuiAction(String label) {
		this.label = label;
	}

	public String getIconUrl() {
		return "/CorePlugin/images/smallicons/unknown.png";
	}

	public String getLabel() {
		return label;
	}

	public String getTooltip() {
		return "Task Tooltip";
	}

	public void execute(ActionEvent action) {
		// This only logs; the event is not otherwise handled.
		log.debug("Doing an action " + action);
	}

	public boolean isAllowed() {
		return true;
	}

	public String getDisabledReason() {
		// Returns null, since the action is always allowed.
		return null;
	}

	public boolean isDefault() {
		return true;
	}

	public boolean isImmediate() {
		return true;
	}

	public boolean isCustom() {
		return false;
	}
}
