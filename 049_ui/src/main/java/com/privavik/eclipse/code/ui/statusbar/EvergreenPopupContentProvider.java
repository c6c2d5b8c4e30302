/*
 * Builds a popup section that shows the automatic-update status and, for some states, an action
 * link. createBody creates a wrapping description label and a link that starts out excluded from
 * the grid layout, and updateContent then fills both from the current EvergreenState.
 * evergreenStateChanged stores a new state and, once the body exists, refreshes it on the display
 * thread. What the link does is chosen by the state at the moment it is clicked: restart the
 * workbench after an update, or open a view by id after a failed one.
 */
package com.privavik.eclipse.code.ui.statusbar;

import com.privavik.eclipse.code.evergreen.EvergreenState;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.intro.popups.content.IPopupContent;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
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

@SuppressWarnings("restriction")
public class EvergreenPopupContentProvider extends TitledContent
		implements IPopupContent {

	/**
	 * Drives the description, the link text and the click action.
	 */
	private EvergreenState evergreenState;
	private Label descriptionLabel;
	private Link link;

	public EvergreenPopupContentProvider(EvergreenState evergreenState) {
		super("CodeMix Updates");
		this.evergreenState = evergreenState;
	}

	/**
	 * Before createBody runs, the state is only stored and is picked up when the body is built.
	 */
	public void evergreenStateChanged(EvergreenState state) {
		this.evergreenState = state;
		if (descriptionLabel == null || descriptionLabel.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			// Checked again because the label can be disposed between queuing and running.
			if (descriptionLabel.isDisposed()) {
				return;
			}
			updateContent();
			// Showing or hiding the link changes its exclude flag, so the parent must recompute
			// the layout.
			descriptionLabel.getParent().layout(true, true);
		});
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite,
			int width) {
		descriptionLabel = new Label(contentComposite, SWT.WRAP);
		descriptionLabel.setFont(helper.getSmallFont());
		GridDataFactory.fillDefaults().hint(width, -1).grab(true, false)
				.applyTo(descriptionLabel);

		link = new Link(contentComposite, SWT.NO_FOCUS);
		link.setFont(helper.getSmallFont());
		// Excluded at first so the link takes no space until a state gives it text.
		GridDataFactory.fillDefaults().exclude(true).applyTo(link);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performAction();
			}
		});
		updateContent();
	}

	/**
	 * States other than UPDATED and UPDATE_ERROR do nothing when the link is clicked.
	 */
	protected void performAction() {
		switch (this.evergreenState) {
		case UPDATED:
			PlatformUI.getWorkbench().restart();
			break;
		case UPDATE_ERROR:
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
			} catch (PartInitException e) {
				CodeUI.getDefault().log(e);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A state with no description returns early and leaves the label and link as they were. For
	 * example, moving from UPDATED to such a state keeps the restart text and link.
	 */
	private void updateContent() {
		String description = getDescription();
		if (description == null) {
			return;
		}
		descriptionLabel.setText(description);

		String linkText = getLinkText();
		if (linkText != null) {
			// The text is wrapped in an anchor so the Link shows it as clickable. Visibility and
			// exclude are switched together so a hidden link also collapses in the GridLayout.
			link.setText("<a>" + linkText + "</a>");
			link.setVisible(true);
			((GridData) link.getLayoutData()).exclude = false;
		} else {
			link.setVisible(false);
			((GridData) link.getLayoutData()).exclude = true;
		}

	}

	/**
	 * UPDATING has a description but no link, so only UPDATED and UPDATE_ERROR show one.
	 */
	private String getLinkText() {
		switch (this.evergreenState) {
		case UPDATE_ERROR:
			return "Open Live Chat";
		case UPDATED:
			return "Restart Now";
		default:
			return null;
		}
	}

	private String getDescription() {
		switch (this.evergreenState) {
		case UPDATING:
			return "Updates are being automatically retrieved for CodeMix.";
		case UPDATED:
			return "CodeMix has been automatically updated. Restart this IDE for the new version to be active.";
		case UPDATE_ERROR:
			return "An automatic update of CodeMix failed. Check Error Log for details. Need help? Talk to one of our developers live!";
		default:
			return null;
		}
	}

}
