package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.controls.AbstractControlWithButtonBarProvider;
import com.privavik.eclipse.code.ui.LeavingSurveyResult.LeavingTrigger;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Second page of the leaving survey, shown when the user agreed to answer more: what they liked,
 * what to improve, and an e-mail for the raffle, all kept on the shared LeavingSurveyResult.
 */
public class LeavingCodeMixPage2 extends AbstractControlWithButtonBarProvider {

	private final LeavingSurveyResult leavingResult;
	private Text positiveText, improvementsText, emailText;
	private ContentAction backAction, finishAction;

	public LeavingCodeMixPage2(LeavingSurveyResult leavingResult) {
		this.leavingResult = leavingResult;
	}

	@Override
	protected String getTitle() {
		return "Two more questions";
	}

	@Override
	protected void createBody(Composite parent) {
		createHeader(parent, "What did you like?");
		positiveText = createNotes(parent, leavingResult.getNotesPositive());
		createHeader(parent, "What should we improve?");
		improvementsText = createNotes(parent, leavingResult.getNotesImprovements());
		createHeader(parent, "Your email, for the raffle:");
		emailText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		emailText.setText(leavingResult.getEmail());
		emailText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
	}

	private Text createNotes(Composite parent, String value) {
		Text text = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		text.setText(value);
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 60).create());
		return text;
	}

	private void store() {
		leavingResult.setNotesPositive(positiveText.getText().trim());
		leavingResult.setNotesImprovements(improvementsText.getText().trim());
		leavingResult.setEmail(emailText.getText().trim());
	}

	@Override
	protected ContentAction[] getButtons() {
		backAction = new ContentAction("Back", null) {
			@Override
			public void execute() {
				store();
				controlContainer.showContent(new LeavingCodeMixPage1(leavingResult));
			}
		};
		finishAction = new ContentAction(leavingResult.getTrigger() == LeavingTrigger.DisableCodeMixFully ? "Continue" : "Finish", null) {
			@Override
			public void execute() {
				store();
				// As on the first page: a full disable goes on to the restart page, other triggers finish here.
				if (leavingResult.getTrigger() == LeavingTrigger.DisableCodeMixFully) {
					controlContainer.showContent(new LeavingCodeMixPage3(leavingResult));
				} else {
					controlContainer.trackLeaving(leavingResult);
				}
			}
		};
		return new ContentAction[] { backAction, finishAction };
	}

	@Override
	protected void populateTabOrder(List<Control> tab) {
		tab.add(positiveText);
		tab.add(improvementsText);
		tab.add(emailText);
		tab.add(getButton(finishAction));
		tab.add(getButton(backAction));
	}
}
