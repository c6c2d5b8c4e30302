/*
 * On startup, schedules sending of survey results queued while no workspace location was set.
 */
package com.privavik.eclipse.startup.survey;

import com.privavik.eclipse.patches.IEarlyStartupHook;

public class SurveyWorkspaceInitHook implements IEarlyStartupHook {

	@Override
	public void startup() {
		SurveyService.getInstance().sendingPendingSurveys();
	}

}
