/*
 * Wizard and page listener for an automation task dialog, handed its parent wizard, process and
 * task through setters.
 */
package com.dalvevan.vnd.automation;

import com.dalvevan.vnd.gui.api.VndPageListener;
import com.dalvevan.vnd.gui.api.Wizard;

public interface AutomationDialogPageSource extends Wizard, VndPageListener {

	void setParentWizard(Wizard parentWizard);
	void setProcessInfo(ProcessInfo processInfo);
	void setTaskInfo(TaskInfo taskInfo);

	void onPageProcessingComplete();

	boolean supportsVFD();
	boolean supportsVND();

}
