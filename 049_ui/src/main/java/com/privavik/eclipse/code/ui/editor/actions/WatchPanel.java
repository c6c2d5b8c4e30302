/*
 * Offers a start or stop control for the external watch task of the current file's project.
 * inputChanged caches the project's BuildTaskParticipant; isVisible hides the panel when that
 * participant or its watch task is missing. createActions dereferences the cached participant
 * without a null check, so it relies on inputChanged having run and on the panel being visible.
 * The links and executeByHandler both go through toggleWatch, which records a metric and switches
 * the watch state. The gear decoration opens the project's properties.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

public final class WatchPanel extends AbstractGenericPanel {

	/**
	 * Set by inputChanged; null before that or when the project has no participant, which
	 * isVisible treats as hidden.
	 */
	private BuildTaskParticipant currentParticipant;

	public WatchPanel() {
		super("Watch for Build Errors", "watch");
	}

	@Override
	public boolean isVisible() {
		// Hide the panel if there's no watch task
		if (currentParticipant != null && currentParticipant.getWatchTask() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the inherited file, so it depends on the input being set, and it refreshes the cached
	 * participant each time the input changes.
	 */
	@Override
	protected void inputChanged() {
		// Cache some things
		currentParticipant = TasksService.getInstance().getBuildTaskParticipantFor(file.getProject());
	}

	@Override
	public boolean supportsEditorPanel() {
		return false;
	}

	// AbstractGenericPanel

	@Override
	protected String getTitleDecoratorIcon() {
		return "ionicons:ios-gear";
	}

	@Override
	protected String getTitleDecorationTooltip() {
		return "Configure validation";
	}

	@Override
	protected String getIconID() {
		return "ionicons:android-warning";
	}

	@Override
	protected void titleDecorationClicked() {
		// Queued on the UI thread to run after the current event; the container is disposed first,
		// and then the property dialog opens on the given page id.
		Display.getDefault().asyncExec(() -> {
			if (container != null) {
				container.dispose();
			}
			PreferenceDialog pref = PreferencesUtil.createPropertyDialogOn(PlatformUIUtil.getActiveShell(), file.getProject(), "com.privavik.eclipse.code.ui.project.builder", null,
					null);
			// createPropertyDialogOn can return null, so the dialog is opened only when one was
			// created.
			if (pref != null) {
				pref.open();
			}
		});
	}

	@Override
	protected void createActions(Composite mainComposite) {
		// Three states: watching with always-watch set shows a plain label and offers no way to
		// stop; watching otherwise shows a "Watching X" link; not watching shows a Start link with
		// a play icon.
		if (currentParticipant.isWatchingExternal()) {
			if (currentParticipant.getSettings().isAlwaysWatch()) {
				Label label = new Label(mainComposite, SWT.NONE);
				label.setText("Always watching");
				label.setFont(UIHelper.getInstance().getNormalFont());
				GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(label);
			} else {
				Link link = new Link(mainComposite, SWT.NO_FOCUS);
				// Only the X between the anchor tags is clickable.
				link.setText("Watching <a>X</a>");
				link.setFont(UIHelper.getInstance().getNormalFont());
				link.setToolTipText("Stop watching for code errors in this project");
				link.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// After the toggle, the container is disposed and updateActions is called
						// so that the panel shows the new state.
						toggleWatch(currentParticipant);
						if (container != null) {
							container.dispose();
						}
						updateActions();
					}
				});
				GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(link);
			}
		} else {
			// A 7 by 7 play icon, tinted with the link colour.
			Image img = WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7);
			createLinkWithImage(mainComposite, img, "Start", "Start watching for code errors in this project", () -> {
				toggleWatch(currentParticipant);
				if (container != null) {
					container.dispose();
				}
				updateActions();
			});
		}
	}

	/**
	 * Records the panel id on every toggle, then stops the watch if it is running and otherwise
	 * makes sure it runs.
	 */
	protected void toggleWatch(BuildTaskParticipant participant) {
		ControlPanelMetricsProvider.record(getID());
		if (participant.isWatchingExternal()) {
			participant.stopWatchingExternal();
		} else {
			participant.ensureWatchingExternal();
		}
	}

	// ExecuteByHandler

	@Override
	public void executeByHandler() {
		// Looks the participant up again rather than using the cached field, and does nothing when
		// the project has none.
		BuildTaskParticipant participant = TasksService.getInstance().getBuildTaskParticipantFor(file.getProject());
		if (participant == null) {
			return;
		}
		toggleWatch(participant);
	}
}
