/*
 * Shows a survey with one dropdown per question and keeps the submit button disabled until every
 * dropdown has left its placeholder entry. Submitting sends the answers as a live-chat message.
 * The dialog closes itself ten minutes after it opens, and a countdown label appears at the
 * five-minute mark. perform reports completion to the shared survey controller, while any other
 * way the shell goes away reports a cancellation through the dispose listener.
 */
package com.privavik.eclipse.code.ui.editor.survey;

import com.privavik.eclipse.code.core.survey.Question;
import com.privavik.eclipse.code.core.survey.Survey;
import com.privavik.eclipse.code.core.survey.SurveyActivityController;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class SurveyDialog extends Dialog {

	/**
	 * Delay in milliseconds before the auto-close job runs; the countdown starts at half this
	 * value.
	 */
	private static final int AUTO_CLOSE_TIMEOUT = 600_000;

    private static final int W_HINT = 380;
	/**
	 * Keyed by question text, in insertion order, so perform lists answers in the same order the
	 * questions were shown; two questions with the same text share one entry, and the later combo
	 * replaces the earlier one.
	 */
	private Map<String, ComboViewer> comboViewers = new LinkedHashMap<>();
    private Label warningLabel;
    /**
     * Set by perform before close so the dispose listener does not also report a cancellation.
     */
    private boolean surveyCompleted = false;
    /**
     * True only when getLighterColor created a new Color; the plain system red must not be
     * disposed.
     */
    private boolean disposeWarningColor = false;
    private Color warningColor;
    private Button submitButton;
    private Survey survey;
	
	public SurveyDialog(Shell parentShell, Survey survey) {
		super(parentShell);
		this.survey = survey;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("CodeMix");
		// Runs however the shell goes away, including the auto-close job and the window's close
		// button, so cancellation is reported unless perform already ran.
		shell.addDisposeListener(e -> {
			if (!surveyCompleted) {
				SurveyActivityController.getInstance().surveyCancelled();
			}

			if (disposeWarningColor && warningColor != null) {
				warningColor.dispose();
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Creates no buttons, so the standard button bar stays empty; a zero margin keeps that
		// empty bar from adding height under the content.
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.marginHeight = 0;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		((GridLayout)mainComposite.getLayout()).verticalSpacing = 20;
		
		Label titleLabel = new Label(mainComposite, SWT.WRAP);
		titleLabel.setText(survey.getTitle());
		titleLabel.setFont(UIHelper.getInstance().getLargeHeaderFont());
		titleLabel.setAlignment(SWT.CENTER);
		// The 380 px width hint makes the wrapping label break its text at that width instead of
		// widening the dialog.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(W_HINT, SWT.DEFAULT).grab(true, false)
				.applyTo(titleLabel);

		Label messageLabel = new Label(mainComposite, SWT.WRAP);
		messageLabel.setText(survey.getMessage());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(W_HINT, SWT.DEFAULT).grab(true, false)
				.applyTo(messageLabel);

		Composite questionsComposite = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(questionsComposite);
		// Two columns give each question a row: its label on the left and its dropdown, which
		// takes the extra width, on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 15).equalWidth(false).margins(0, 0)
				.applyTo(questionsComposite);

		List<Question> questions = survey.getQuestions();
		for (Question question : questions) {
			Label questionLabel = new Label(questionsComposite, SWT.WRAP);
			questionLabel.setText(question.getQuestion());
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).applyTo(questionLabel);

			List<String> answers = new ArrayList<>();
			// The placeholder always sits at index 0, which validateAnswers treats as unanswered.
			answers.add("- Select one -");
			answers.addAll(question.getAnswers());

			ComboViewer comboViewer = new ComboViewer(questionsComposite);
			comboViewer.setContentProvider(new ArrayContentProvider());
			comboViewer.setInput(answers.toArray(new String[answers.size()]));
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false)
					.applyTo(comboViewer.getCombo());
			comboViewer.getCombo().select(0);
			comboViewer.getCombo().addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					validateAnswers();
				}
			});
			comboViewers.put(question.getQuestion(), comboViewer);
		}

		submitButton = new Button(mainComposite, SWT.PUSH);
		// Stays disabled until validateAnswers sees every combo moved off index 0.
		submitButton.setEnabled(false);
		submitButton.setText(survey.getButtonText());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(submitButton);
		submitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				perform();
			}
		});
		
		Label footerLabel = new Label(mainComposite, SWT.WRAP);
		footerLabel.setText(survey.getFootnote());
		footerLabel.setAlignment(SWT.CENTER);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).hint(W_HINT, SWT.DEFAULT)
				.applyTo(footerLabel);

		// Dark themes get a lightened copy of the system red, which is a new resource and so is
		// flagged for disposal.
		warningColor = mainComposite.getDisplay().getSystemColor(SWT.COLOR_RED);
		if (PlatformUIUtil.isDarkThemeUsed() || PlatformUIUtil.isEclipseDarkTheme()) {
			warningColor = getLighterColor(warningColor);
			disposeWarningColor = true;
		}
		// UnstyledLabel keeps this warning color even if setForeground is called on it later.
		warningLabel = new UnstyledLabel(mainComposite, SWT.WRAP, warningColor);
		warningLabel.setAlignment(SWT.CENTER);
		warningLabel.setVisible(false);
		// Excluding the hidden label keeps it from taking space until the countdown job clears
		// exclude and packs the shell.
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).exclude(true).grab(true, false).hint(W_HINT, SWT.DEFAULT)
				.applyTo(warningLabel);

		return mainComposite;
	}

	protected void validateAnswers() {
		// Selection events can arrive after the dialog is torn down, and the button is created
		// only after the combos, so a missing or disposed button ends the check.
		if (submitButton == null || submitButton.isDisposed()) {
			return;
		}

		boolean allQuestionsAnswered = true;
		for (ComboViewer viewer : comboViewers.values()) {
			// One combo still on its placeholder is enough to keep submit disabled, so the loop
			// stops at the first one.
			if (viewer.getCombo().getSelectionIndex() == 0) {
				allQuestionsAnswered = false;
				break;
			}
		}
		submitButton.setEnabled(allQuestionsAnswered);
    }

	private Color getLighterColor(Color color) {
		// Each channel is scaled and capped at 255; for example (200, 40, 40) becomes (255, 56,
		// 56), because 280 is clamped and 40 × 1.4 = 56.
		double multiplier = 1.4;
		int r = (int) (color.getRed() * multiplier);
		r = Math.min(255, r);
		int g = (int) (color.getGreen() * multiplier);
		g = Math.min(255, g);
		int b = (int) (color.getBlue() * multiplier);
		b = Math.min(255, b);

		// A new Color owns a native resource, which the dispose listener frees through the
		// disposeWarningColor flag.
		return new Color(color.getDevice(), r, g, b);
    }

	@Override
	public int open() {
		// close dialog if user left for 10 minutes
		UIJob autoCloseJob = new UIJob("Auto close Survey") { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The job is not cancelled when the dialog closes early, so it checks that the
				// shell still exists before closing it.
				if (getShell() != null && !getShell().isDisposed()) {
					close();
					return Status.OK_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		autoCloseJob.setSystem(true);
		// Both jobs must be scheduled before super.open, because a JFace Dialog blocks inside open
		// until it closes.
		autoCloseJob.schedule(AUTO_CLOSE_TIMEOUT);

		// show a per-minute countdown during the last 5 minutes before the dialog is automatically closed
		UIJob autoCloseWarningJob = new UIJob("") {
			// The counter lives on the job instance, so it carries over each time the job
			// reschedules itself.
			int minutesLeft = 5;

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The dialog may already be closed when a run fires, and then nothing is shown and
				// the job is not rescheduled.
				if (warningLabel == null || warningLabel.isDisposed()) {
					return Status.OK_STATUS;
				}

				StringBuilder sb = new StringBuilder();
				sb
					.append("This dialog will be automatically closed in") //$NON-NLS-1$
					.append(" ").append(minutesLeft).append(" "); //$NON-NLS-1$ //$NON-NLS-2$
				if (minutesLeft == 1) {
					sb.append("minute."); //$NON-NLS-1$
				} else {
					sb.append("minutes."); //$NON-NLS-1$
				}
		
				((GridData)warningLabel.getLayoutData()).exclude = false;
				warningLabel.setVisible(true);
				warningLabel.setText(sb.toString());
				// Packing grows the shell so the label, now back in the layout, fits.
				warningLabel.getShell().pack();
				
				minutesLeft--;
				
				// Timeline: runs at 300,000 ms showing 5, then every 60,000 ms showing 4, 3, 2 and
				// 1; after showing 1 the count reaches 0 and the job stops, about a minute before
				// auto-close at 600,000 ms.
				if (minutesLeft > 0) {
					schedule(60_000);
				}
				return Status.OK_STATUS;
			}
		};
		autoCloseWarningJob.setSystem(true);
		
		// Half of 600,000 ms, so the first warning shows after five minutes.
		autoCloseWarningJob.schedule(AUTO_CLOSE_TIMEOUT / 2);
		
		return super.open();
	}
	
	@Override
	protected void cancelPressed() {
		// The shell closes right after this, so the dispose listener, seeing surveyCompleted still
		// false, reports a cancellation as well.
		SurveyActivityController.getInstance().surveyCancelled();
		super.cancelPressed();
	}

	/**
	 * Builds the chat text as a greeting, a blank line, then one line per question of the form
	 * _question_ *answer*, sends it, and marks the survey completed.
	 */
	private void perform() {
		StringBuilder sb = new StringBuilder();
		sb.append("Hi, I've filled out the survey with these answers:"); //$NON-NLS-1$
		sb.append("\n\n"); //$NON-NLS-1$
		
		for (Map.Entry<String, ComboViewer> entry : comboViewers.entrySet()) {
			String question = entry.getKey();
			// The combo's text is the chosen answer string; submit is enabled only when no combo
			// is left on its placeholder.
			String answer = entry.getValue().getCombo().getText();
			
			sb.append("_").append(question).append("_"); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(" ").append("*").append(answer).append("*");  //$NON-NLS-1$//$NON-NLS-2$
			sb.append("\n"); //$NON-NLS-1$
		}

		CodeUI.getDefault().startLiveChat("CodeMix Gift Card Feedback", sb.toString(), survey.getLiveChatLoginMessage()); //$NON-NLS-1$
		
		SurveyActivityController.getInstance().surveyCompleted();
		// Must be set before close, because close disposes the shell and fires the dispose
		// listener that checks this flag.
		surveyCompleted = true;
		close();
    }
	
	/**
	 * Label whose foreground stays fixed to the color given at construction: setForeground
	 * reapplies that color, and getForeground returns it.
	 */
	private final static class UnstyledLabel extends Label {
		private Color foregroundColor;

		private UnstyledLabel(Composite parent, int style, Color foreground) {
			super(parent, style);
			this.foregroundColor = foreground;
			super.setForeground(foreground);
		}

		@Override
		public Color getForeground() {
			return foregroundColor;
		}

		@Override
		public void setForeground(Color color) {
			super.setForeground(foregroundColor);
		}

		/**
		 * Left empty because SWT's default check throws when a widget class such as Label is
		 * subclassed.
		 */
		@Override
		protected void checkSubclass() {
		}
	}
}
