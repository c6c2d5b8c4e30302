/*
 * Builds a welcome popup whose title, description, link targets and command come from plugin.xml
 * parameters read in setInitializationData, and records a metric when the user acts on it or
 * dismisses it. createTitle adds the title label and a dispose listener on the parent, and
 * createBody adds the description, a clickable image strip and optional URL and command links.
 * Every click path goes through perform, which sets the shared engaged flag, records engagement,
 * stores the day-2 preference flag, runs the optional command and closes the popup. A title
 * containing "Day 1" selects the day-1 metrics and image; any other title selects the day-2 ones.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * A popup content that displays an image used for full-popup clickable action.<br/>
 * 
 * config parameters used in plugin.xml<br/>
 * <ul>
 * <li>title: Title of the popup</li>
 * <li>description: the description of the popup</li>
 * <li>url: (optional) an url to a link that opens the link object in a browser</li>
 * <li>urlLabel: (optional) the label of the url link</li>
 * <li>commandId: (optional) a command id that will be triggered</li>
 * <li>commandLabel: (optional) the label of the command link</li>
 * </ul>
 * <br/>
 * implementation of {@link IExecutableExtension} intended for use in the
 * configuration elements of extension points.
 */
public class WelcomePopupContent extends TitledContent implements IExecutableExtension {

	/**
	 * Preference key written under the same name to both the instance and configuration scopes by
	 * markDay2MessageDisplayed.
	 */
	private final static String PREF_DAY2_MESSAGE_DISPLAYED = "codemix.day2.message.displayed"; //$NON-NLS-1$

	private String description;
	private String url;
	private String commandId;
	private String commandLabel;
	private String urlLabel;
	/**
	 * Becomes true in perform; the dispose listener added in createTitle reads it to decide
	 * whether the popup was dismissed without interaction.
	 */
	private boolean engaged = false;

	/**
	 * The no-argument constructor starts with an empty title; setInitializationData fills the
	 * title and the other fields from the extension's parameters.
	 */
	public WelcomePopupContent() {
		super(""); //$NON-NLS-1$
	}

	public WelcomePopupContent(String title, String description, String url) {
		super(title);
		this.description = description;
		this.url = url;
	}

	@Override
	protected Label createTitle(UIHelper helper, Composite parent, int width) {
		Label label = new Label(parent, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			label.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		label.setBackground(parent.getBackground());

		label.setText(title);
		// The header font comes from the welcome view's own UIHelper singleton, not from the popup
		// helper passed in.
		label.setFont(com.privavik.eclipse.code.ui.welcome.view.UIHelper.getInstance().getHeaderSexyfont());

		// Makes the title span the full row: with a three-column GridLayout the label gets span 3,
		// and with any other layout it spans a single column.
		int cols = 1;
		if (parent.getLayout() instanceof GridLayout) {
			GridLayout layout = (GridLayout) parent.getLayout();
			cols = layout.numColumns;
		}
		GridDataFactory.fillDefaults().hint(width, -1).grab(false, false).span(cols, 1).applyTo(label);

		// Registered on the parent, so it runs when the popup content is torn down; a dismissal
		// metric is recorded only if perform never ran, so an engaged popup records engagement
		// alone.
		parent.addDisposeListener(e -> {
			if (!engaged) {
				// Title matching is by substring, so "Welcome Day 1" records a day-1 dismissal
				// while a title such as "Day 2 tips" or any other text falls to the day-2 branch.
				if (title.contains("Day 1")) { //$NON-NLS-1$
					CodeMetricsProvider.record(CodeMetricAction.VISUAL$WELCOME$MESSAGE$DAY1$DISMISSED);
				} else {
					CodeMetricsProvider.record(CodeMetricAction.VISUAL$WELCOME$MESSAGE$DAY2$DISMISSED);
				}
			}
		});

		return label;
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		descriptionLabel.setText(description);
		descriptionLabel.setFont(helper.getSmallFont());
		descriptionLabel.setBackground(contentComposite.getBackground());
		GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);

		// The day-1 popup shows a single image and every other title shows seven framework icons;
		// ClickableComposite receives the paths and reports clicks to perform.
		String[] imageDirs;
		if (title.contains("Day 1")) { //$NON-NLS-1$
			imageDirs = new String[] { "images/codemix-view.png" }; //$NON-NLS-1$
		} else {
			imageDirs = new String[] { "images/angular32.png", "images/node32.png", "images/php32.png", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"images/python32.png", "images/react32.png", "images/typescript32.png", "images/vue32.png" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		ClickableComposite clickableComposite = new ClickableComposite(contentComposite, 0, imageDirs);
		if (PlatformUIUtil.isDevStyleInUse()) {
			clickableComposite.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		clickableComposite.setBackground(contentComposite.getBackground());
		clickableComposite.addListener(() -> perform());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(clickableComposite);

		// The URL link is created only when a url parameter was supplied; its text comes from
		// getAnchorText.
		if (url != null) {
			Link link = new Link(contentComposite, SWT.NO_FOCUS);
			link.setText(getAnchorText());
			link.setFont(helper.getPopupLinkFont());
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// perform runs first, so engagement is recorded and the popup is acknowledged
					// before the browser link is opened.
					perform();
					PlatformUIUtil.openLink(url);
				}
			});
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(link);
		}

		if (commandId != null) {
			Link link = new Link(contentComposite, SWT.NO_FOCUS);
			// Without a commandLabel parameter the command link reads "ok".
			link.setText("<a>" + (commandLabel != null ? commandLabel : "ok") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			link.setFont(helper.getPopupLinkFont());
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					perform();
				}
			});
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(link);
		}
	}

	private String getAnchorText() {
		// Wraps the label in an anchor tag so the SWT Link renders it as clickable; with no
		// urlLabel the text is "Learn More".
		return urlLabel == null ? "<a>Learn More</a>" : "<a>" + urlLabel + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void setInitializationData(IConfigurationElement configElement, String propertyName, Object data)
			throws CoreException {
		// Reads every child "parameter" element; names that match no case are ignored, and a
		// repeated name keeps the last value.
		IConfigurationElement[] parameters = configElement.getChildren("parameter"); //$NON-NLS-1$
		for (IConfigurationElement parameter : parameters) {

			String value = parameter.getAttribute("value"); //$NON-NLS-1$
			String name = parameter.getAttribute("name"); //$NON-NLS-1$

			switch (name) {
			case "description": //$NON-NLS-1$
				this.description = value;
				break;
			case "commandId": //$NON-NLS-1$
				this.commandId = value;
				break;
			case "urlLabel": //$NON-NLS-1$
				this.urlLabel = value;
				break;
			case "url": //$NON-NLS-1$
				this.url = value;
				break;
			case "title": //$NON-NLS-1$
				this.title = value;
				break;
			case "commandLabel": //$NON-NLS-1$
				this.commandLabel = value;
				break;
			}
		}
	}

	private void perform() {
		// Set before anything else so the dispose listener sees the popup as engaged no matter
		// which later step fails.
		engaged = true;

		if (title.contains("Day 1")) { //$NON-NLS-1$
			CodeMetricsProvider.record(CodeMetricAction.VISUAL$WELCOME$MESSAGE$DAY1$ENGAGED);
		} else {
			CodeMetricsProvider.record(CodeMetricAction.VISUAL$WELCOME$MESSAGE$DAY2$ENGAGED);
		}

		// Called on every engagement, whichever day the title names.
		markDay2MessageDisplayed();

		// The command is looked up by id in the workbench command service; an unknown id yields no
		// execution, and a disabled, unhandled or failing command is logged rather than stopping
		// the close below.
		if (commandId != null) {
			ICommandService commandService = PlatformUI.getWorkbench()
					.getService(ICommandService.class);
			Command command = commandService.getCommand(commandId);
			if (command != null) {
				try {
					command.executeWithChecks(new ExecutionEvent());
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
		// Closing happens last so the metric, preferences and command all run first.
		this.popupCallback.acknowledgeAndClose();
	}

	private void markDay2MessageDisplayed() {
		IEclipsePreferences wsPrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome"); //$NON-NLS-1$
		IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome"); //$NON-NLS-1$
		wsPrefs.putBoolean(PREF_DAY2_MESSAGE_DISPLAYED, true);
		confPrefs.putBoolean(PREF_DAY2_MESSAGE_DISPLAYED, true);
	}
}
