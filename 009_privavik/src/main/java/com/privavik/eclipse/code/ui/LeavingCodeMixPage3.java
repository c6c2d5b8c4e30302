/*
 * Final page of the leaving flow: it shows a restart prompt and offers two buttons. Each button
 * records whether a restart was requested on the survey result carried over from earlier pages,
 * then passes that result to the control container's trackLeaving. Both buttons set the flag
 * before calling trackLeaving, so the container always receives the user's choice.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.controls.AbstractControlWithButtonBarProvider;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LeavingCodeMixPage3 extends AbstractControlWithButtonBarProvider {

	private LeavingSurveyResult surveyResult;
	/**
	 * Both fields are assigned only inside getButtons, so populateTabOrder depends on getButtons
	 * having run first; before that, both fields are null.
	 */
	private ContentAction laterAction, restartNowAction;

	@Override
	protected String getTitle() {
		return "Finish Disabling CodeMix?";
	}

	@Override
	protected void createBody(Composite parent) {
		createParagraph(parent,
				"To finish changing the enablement of CodeMix, a restart is required to fully disable CodeMix functionality.");
		createParagraph(parent,
				"Don't worry, at any time you can always come back to CodeMix simply by re-enabling in the CodeMix preference page. We hope to see you back!");

		createHeader(parent, "Do you want to restart now?");
	}

	public LeavingCodeMixPage3(LeavingSurveyResult result) {
		this.surveyResult = result;
	}

	@Override
	protected ContentAction[] getButtons() {
		return new ContentAction[] {
			laterAction = new ContentAction("Later", null) {
				
				@Override
				public void execute() {
					surveyResult.setRestartRequested(false);
					controlContainer.trackLeaving(surveyResult);
				}
			},
			restartNowAction = new ContentAction("Restart Now", null) {
				
				@Override
				public void execute() {
					surveyResult.setRestartRequested(true);
					controlContainer.trackLeaving(surveyResult);
				}
			}
		};
	}

	@Override
	protected void populateTabOrder(List<Control> tabList) {
		// Restart Now comes first in keyboard tab order even though it is the second button in the
		// array.
		tabList.add(getButton(restartNowAction));
		tabList.add(getButton(laterAction));
	}

}
