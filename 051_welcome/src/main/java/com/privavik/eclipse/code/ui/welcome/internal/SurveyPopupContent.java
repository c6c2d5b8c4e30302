/*
 * Fills a popup that invites the user to take a survey, with a ten-minute countdown in its header.
 * createTitle runs first: it stores the survey request, builds the title and the countdown label,
 * and starts a UI job that ticks once a second. It also hooks the close label and the parent's
 * disposal to record metrics. createBody reads the stored request to show its message and links,
 * and either link calls perform, which runs the survey command and closes the popup.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.survey.SurveyActivityController;
import com.privavik.eclipse.code.core.survey.SurveyRequest;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.progress.UIJob;

public class SurveyPopupContent extends TitledContent {

	/**
	 * On disposal, engaged suppresses both the cancellation and the ignored metric, while
	 * dismissed suppresses only the ignored metric.
	 */
	private boolean engaged = false;
	private boolean dismissed = false;
	private SurveyRequest surveyRequest;

	public SurveyPopupContent() {
		super("CodeMix Survey");
	}

	protected Label createTitle(UIHelper helper, Composite parent, int width) {
		// Stored here because createBody reads the request's message and relies on this step
		// having run first.
		surveyRequest = SurveyActivityController.getInstance().getSurveyRequest();

		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).applyTo(headerComposite);
		// Two columns: the title and the countdown label.
		GridLayoutFactory.fillDefaults().spacing(10, 0).numColumns(2).margins(0, 0).applyTo(headerComposite);

		Label label = new Label(headerComposite, SWT.WRAP);

		if (PlatformUIUtil.isDevStyleInUse()) {
			// With the dev style active, the label is tagged with the skip.css.background key, and
			// its background is set explicitly on the next line.
			label.setData("skip.css.background", "true");
		}

		label.setBackground(parent.getBackground());
		label.setText(title);
		label.setFont(com.privavik.eclipse.code.ui.welcome.view.UIHelper.getInstance().getHeaderSexyfont());

		// Spans as many columns as the parent's GridLayout has, or one column for any other
		// layout.
		int cols = 1;
		if (parent.getLayout() instanceof GridLayout) {
			GridLayout gl = (GridLayout) parent.getLayout();
			cols = gl.numColumns;
		}
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).span(cols, 1).applyTo(label);

		Label timeLabel = new Label(headerComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(timeLabel);
		timeLabel.setFont(helper.getDialogFont());
		timeLabel.setText("10:00");

		// counts down once a second and closes the popup when the time is up
		UIJob timerChange = new UIJob("timer change") {
			// 10 * 60 * 1000 = 600000 ms, which matches the initial "10:00".
			long timeLeft  = 10 * 60 * 1000;
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (timeLabel == null || timeLabel.isDisposed()) {
					return Status.OK_STATUS;
				}

				// Each tick first subtracts a second, so the 600th tick shows "00:00" and the
				// following tick closes the popup, about 601 seconds after it opened.
				if (timeLeft <= 0) {
					popupCallback.acknowledgeAndClose();
					return Status.OK_STATUS;
				}

				timeLeft -= 1000;
				// Shows whole minutes and the seconds left over; for example, 599000 ms gives 9
				// minutes and 599 - 540 = 59 seconds, "09:59".
				String text = String.format("%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes(timeLeft), TimeUnit.MILLISECONDS.toSeconds(timeLeft)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeft)));
				timeLabel.setText(text);
				
				// The job reschedules itself, and the chain ends once the label is disposed or the
				// time runs out.
				schedule(1000);
				return Status.OK_STATUS;
			}
		};
		// As a system job it is not shown in the progress UI.
		timerChange.setSystem(true);
		timerChange.schedule(1000);

		// Disposal reports the survey as cancelled unless the user engaged, and records it as
		// ignored only if the user neither engaged nor dismissed it.
		parent.addDisposeListener(e -> {
			if (!engaged && !dismissed) {
				CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VISUAL$SURVEY$POPUP$IGNORED);
			}
			if (!engaged) {
				SurveyActivityController.getInstance().surveyCancelled();
			}
		});

		// closeButtonLabel is inherited. Its mouse-down runs before the disposal it causes, so
		// disposal skips the ignored metric but still reports cancellation.
		closeButtonLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VISUAL$SURVEY$POPUP$DISMISSED);
				dismissed = true;
			}
		});

		return label;
	}

	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true");
		}
		descriptionLabel.setText(surveyRequest.getEditorMessage());
		descriptionLabel.setFont(helper.getSmallFont());
		descriptionLabel.setBackground(contentComposite.getBackground());
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(descriptionLabel);

		ImageHyperlink imgLink = null;
		// The image link is added only when the editor message contains a particular word,
		// ignoring case.
		if (surveyRequest.getEditorMessage().toLowerCase().contains("amazon")) {
			imgLink = new ImageHyperlink(contentComposite, SWT.NO_FOCUS);
			if (PlatformUIUtil.isDevStyleInUse()) {
				imgLink.setData("skip.css.background", "true");
			}

			// The dark-theme image is used when either dark-theme check is true.
			String imgPath = PlatformUIUtil.isDarkThemeUsed() || PlatformUIUtil.isEclipseDarkTheme() ? "images/survey-dark.png"
					: "images/survey-light.png";
			Image image = ImageDescriptor.createFromURL(CodeWelcomePlugin.getDefault().getBundle().getEntry(imgPath))
					.createImage();
			imgLink.setImage(image);
			// The image was created here, so it is disposed together with the link.
			imgLink.addDisposeListener(e -> image.dispose());

			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(imgLink);
			imgLink.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					perform();
				};
			});
		}

		Link link = new Link(contentComposite, SWT.NO_FOCUS);
		link.setText("<a>Start Survey</a>");
		link.setFont(helper.getPopupLinkFont());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				perform();
			}
		});
		
		// A custom tab order is set only when the image link exists: the text link, then the
		// image, then the description.
		if(imgLink!=null) {
			contentComposite.setTabList(new Control[] {link, imgLink, descriptionLabel});
		}

		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(link);
	}

	private void perform() {
		// engaged is set first so the disposal triggered by acknowledgeAndClose does not report a
		// cancellation.
		engaged = true;
		CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VISUAL$SURVEY$POPUP$ENGAGED);
		ICommandService commandService = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command command = commandService.getCommand("codemix.open.survey.dialog");
		// If no command is returned, none is run. Command failures are logged, and the popup
		// closes in every case.
		if (command != null) {
			try {
				command.executeWithChecks(new ExecutionEvent());
			} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
				CodeUI.getDefault().log(e);
			}
		}
		popupCallback.acknowledgeAndClose();
	}
}
