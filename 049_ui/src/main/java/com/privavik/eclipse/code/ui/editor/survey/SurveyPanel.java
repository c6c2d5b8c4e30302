/*
 * Editor strip that invites the user to take the survey held by the shared survey controller, with
 * a button that opens SurveyDialog and a link that dismisses the strip. A system job re-checks the
 * controller's flags whenever survey activity changes and shows or hides the panel. The
 * controller's panel-visible flag is updated alongside each show and hide, and it decides whether
 * the panel appears at once or after a 15-second delay.
 */
package com.privavik.eclipse.code.ui.editor.survey;

import com.privavik.eclipse.code.core.survey.Icon;
import com.privavik.eclipse.code.core.survey.SurveyActivityController;
import com.privavik.eclipse.code.core.survey.SurveyRequest;
import com.privavik.eclipse.code.core.survey.SurveyType;
import com.privavik.eclipse.code.ui.editor.panel.AbstractEditorPanel;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class SurveyPanel extends AbstractEditorPanel implements SurveyActivityController.ISurveyActivityListener {
	
	/**
	 * The decision runs in a background job, not in the caller, and setSystem keeps the job out of
	 * progress views.
	 */
	private final Job hideOrShowJob = new Job("Hide/Show Survey") {
		{
			setSystem(true);
			setUser(false);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			hideOrShow();
			return Status.OK_STATUS;
		}
	};
	
	public SurveyPanel(Composite parent) {
		super(parent);
		// The first check runs at construction, so a survey already due is picked up without
		// waiting for an activity event.
		hideOrShowJob.schedule();
		SurveyActivityController.getInstance().addActivityListener(this);
		// Unregistering on dispose stops the controller from notifying a panel whose widgets are
		// gone.
		getPanelComposite().addDisposeListener(event -> SurveyActivityController.getInstance().removeActivityListener(this));
	}

	@Override
	public void surveyActivityChanged() {
		// Activity is ignored while a survey is due but the panel-visible flag is still false; in
		// every other case the show/hide decision runs again.
		if (SurveyActivityController.getInstance().isTimeToShowSurvey() && !SurveyActivityController.getInstance().isSurveyPanelVisible()) {
			return;
		}
		
		hideOrShowJob.schedule();
	}

	@Override
	protected void showPanel() {
		SurveyRequest surveyRequest = SurveyActivityController.getInstance().getSurveyRequest();
		// createContent reads the request's icon and message, so the panel is built only when a
		// request exists.
		if (surveyRequest != null) {
			super.showPanel();
		}
	}
	
	@Override
	protected void createContent(final Composite panelComposite) {
		// Four columns hold the icon, the message (which takes the extra width), the start button
		// and the dismiss link.
		GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 2).spacing(10, 0).applyTo(panelComposite);

		SurveyRequest surveyRequest = SurveyActivityController.getInstance().getSurveyRequest();

		Label surveyIconLabel = new Label(panelComposite, SWT.NONE);
		Icon icon = surveyRequest.getIcon();
		Image surveyImage = null;
		// A fill color is optional: with one, a two-color 16 px icon is made; without one, a
		// single-color icon is made.
		if (icon.getFill() != null) {
			surveyImage = WebIcon.lookupByID(icon.getId(), true).createImage(IconColor.valueOf(icon.getColor()),
					IconColor.valueOf(icon.getFill()), 16);
		} else {
			surveyImage = WebIcon.lookupByID(icon.getId(), true).createImage(IconColor.valueOf(icon.getColor()), 16);
		}

		surveyIconLabel.setImage(surveyImage);
		final Image iconImage = surveyImage;
		// The image is created here and has no other owner, so it is freed together with its
		// label.
		surveyIconLabel.addDisposeListener(event -> iconImage.dispose());
		surveyIconLabel.setData("skip.css.background", "true");
		// Each child gets the panel's own background next to the same data flag, so it blends with
		// the panel.
		surveyIconLabel.setBackground(panelComposite.getBackground());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(surveyIconLabel);

		Label surveyLabel = new Label(panelComposite, SWT.WRAP);
		surveyLabel.setData("skip.css.background", "true");
		surveyLabel.setBackground(panelComposite.getBackground());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(surveyLabel);
		surveyLabel.setText(surveyRequest.getEditorMessage());
		
		Button surveyButton = new Button(panelComposite, SWT.PUSH);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(surveyButton);
		surveyButton.setText("Start Survey");
		surveyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The panel is reported closed before the dialog opens.
				SurveyActivityController.getInstance().panelClosed();
				new SurveyDialog(panelComposite.getShell(), surveyRequest.getSurvey()).open();
			};
		});
		
		Hyperlink noThanksLink = new Hyperlink(panelComposite, SWT.NONE);
		noThanksLink.setUnderlined(true);
		noThanksLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		noThanksLink.setData("skip.css.background", "true");
		noThanksLink.setText("No Thanks");
		noThanksLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// hide is queued to run later on the UI thread, so panelClosed is reported before
				// the panel is hidden.
				Display.getDefault().asyncExec(() -> SurveyPanel.this.hide());
				SurveyActivityController.getInstance().panelClosed();
			}
		});
	}
	
	private void hideOrShow() {
		// Shows only when the survey is due, the mid-trial survey is allowed, and the panel is not
		// already showing.
		if (SurveyActivityController.getInstance().isTimeToShowSurvey()
				&& SurveyActivityController.getInstance().canShowSurvey(SurveyType.MID_TRIAL) && !isVisible()) {

			// When the controller already marks the panel visible it is shown at once; otherwise
			// the first appearance waits 15,000 ms (15 seconds).
			if (SurveyActivityController.getInstance().isSurveyPanelVisible()) {
				show();
				SurveyActivityController.getInstance().setIsSurveyPanelVisible(true);
			} else {
				// show the panel after a 15 second delay
				Job delayedSurveyJob = new Job("") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						show();
						SurveyActivityController.getInstance().setIsSurveyPanelVisible(true);
						return Status.OK_STATUS;
					}
				};
				delayedSurveyJob.setSystem(true);
				delayedSurveyJob.setUser(false);
				delayedSurveyJob.schedule(15000);
			}
		} else if (!SurveyActivityController.getInstance().isTimeToShowSurvey() && isVisible()) {
			hide();
			SurveyActivityController.getInstance().setIsSurveyPanelVisible(false);
		}
	}
}
