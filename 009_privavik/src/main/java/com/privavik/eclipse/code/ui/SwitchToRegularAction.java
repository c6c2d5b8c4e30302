/*
 * Link action with caller-supplied text and no icon. It starts the leaving flow at its first page
 * with a new survey result whose trigger is DisableCodeMixEditors.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.controls.IControlContainer;

public class SwitchToRegularAction extends ContentAction {
	
	private IControlContainer container;

	public SwitchToRegularAction(IControlContainer container, String text) {
		super(text, null);
		this.container=container;
	}

	@Override
	public void execute() {
		container.showContent(new LeavingCodeMixPage1(new LeavingSurveyResult(LeavingSurveyResult.LeavingTrigger.DisableCodeMixEditors)));
	}
}
