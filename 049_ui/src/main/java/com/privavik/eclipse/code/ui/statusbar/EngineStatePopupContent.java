/*
 * Popup body that describes the engine state in a wrapping label and offers up to two links: one
 * requests a manual engine restart, the other runs a state-specific action, which only
 * DISCONNECTED has (opening the live chat view). createBody reads the current state and builds the
 * widgets; onEngineStateChange stores a new state and, once the widgets exist, refreshes them on
 * the UI thread. updateContent derives all text and link visibility from engineState.
 */
package com.privavik.eclipse.code.ui.statusbar;

import com.privavik.eclipse.code.core.engine.EngineRestartService;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EngineStatePopupContent extends TitledContent implements IPopupContent {

	private EngineState engineState;
	private Label descriptionLabel;
	private Link link;
	private Link restartLink;

	public EngineStatePopupContent() {
		super("CodeMix Engine Status");
	}

	/**
	 * Before the body is built or after it is disposed only the state is stored; createBody later
	 * reads the engine state itself.
	 */
	public void onEngineStateChange(EngineState state) {
		this.engineState = state;
		if (descriptionLabel == null || descriptionLabel.isDisposed())
			return;
		Display.getDefault().asyncExec(() -> {
			// Checked again inside the runnable because the popup may close before the runnable
			// runs.
			if (descriptionLabel == null || descriptionLabel.isDisposed())
				return;
			updateContent();
			// Text length and excluded links change the preferred size, so the whole subtree is
			// laid out again.
			descriptionLabel.getParent().layout(true, true);
		});
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		// Reads the engine directly rather than trusting a state pushed earlier.
		engineState = EngineService.getEngine().getCurrentState();

		descriptionLabel = new Label(contentComposite, SWT.WRAP);
		descriptionLabel.setFont(helper.getSmallFont());
		// The width hint makes the wrapping label break lines at the popup width instead of
		// growing wider.
		GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);		
		
		Composite linksComposite = new Composite(contentComposite, SWT.NONE);
		linksComposite.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(2).equalWidth(false).create());
		linksComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.create());
		
		// The restart link fills the first column and aligns right, so the action link sits after
		// it.
		restartLink = new Link(linksComposite, SWT.NO_FOCUS);
		restartLink.setFont(helper.getSmallFont());
		restartLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EngineRestartService.getInstance().manualRestart();
			}
		});
		restartLink.setText("<a>Restart Engine</a>");
		restartLink.setVisible(EngineState.DISCONNECTED.equals(engineState));
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.END, SWT.CENTER).applyTo(restartLink);

		link = new Link(linksComposite, SWT.NO_FOCUS);
		link.setFont(helper.getSmallFont());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performAction();
			}
		});
		GridDataFactory.fillDefaults().grab(false, false)
				.align(SWT.LEFT, SWT.CENTER).applyTo(link);

		updateContent();
	}

	/**
	 * Does something only for DISCONNECTED, matching getLinkText, which shows the link only in
	 * that state; a PartInitException is logged.
	 */
	protected void performAction() {
		switch (engineState) {
		case DISCONNECTED:
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
			} catch (PartInitException e) {
				CodeUI.getDefault().log(e);
			}
			break;
		case ABOUT_TO_BE_STARTED:
		case CONNECTED:
		case STARTING:
		default:
			return;
		}
	}

	/**
	 * Needs createBody to have run, since it uses its widgets and casts their layout data to the
	 * GridData created there. Hidden links are also excluded so they leave no gap in the layout.
	 */
	private void updateContent() {
		descriptionLabel.setText(getDescription());
		String linkText = getLinkText();
		if (linkText != null) {
			link.setText("<a>" + linkText + "</a>");
			link.setVisible(true);
			((GridData) link.getLayoutData()).exclude = false;
		} else {
			link.setVisible(false);
			((GridData) link.getLayoutData()).exclude = true;
		}
		if (EngineState.DISCONNECTED.equals(engineState)) {
			restartLink.setVisible(true);
			((GridData) restartLink.getLayoutData()).exclude = false;
		} else {
			restartLink.setVisible(false);
			((GridData) restartLink.getLayoutData()).exclude = true;
		}
	}

	/**
	 * Null means there is no action for the state, and updateContent then hides the link.
	 */
	private String getLinkText() {
		switch (engineState) {
		case DISCONNECTED:
			return "Open Live Chat";
		case ABOUT_TO_BE_STARTED:
		case CONNECTED:
		case STARTING:
		default:
			return null;
		}
	}

	private String getDescription() {
		switch (engineState) {
		case STARTING:
			return "The CodeMix Engine is starting up and will be ready for your coding shortly!";
		case DISCONNECTED:
			return "The CodeMix Engine is not connected. Need help? Talk to one of our developers live!";
		case RESTARTING:
			return "The CodeMix Engine is being restarted to pick up recent configuration changes.";

		// ABOUT_TO_BE_STARTED and unknown states fall through to the connected text.
		case ABOUT_TO_BE_STARTED:
		case CONNECTED:
		default:
			return "The CodeMix Engine is connected and all systems look good.";
		}
	}

}
