/*
 * Provides a "Launch" panel shown only for files named main.go. Both the link and the handler path
 * record a metric and then launch the current editor in run mode through a Go script launch
 * shortcut, deferred to the UI thread.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.debug.ui.GoScriptLaunchShortcut;
import com.privavik.eclipse.code.ui.editor.actions.AbstractGenericPanel;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LaunchPanel extends AbstractGenericPanel {
	private static final String MAIN_GO = "main.go";
	
	public LaunchPanel() {
		super("Run Go file", "launch-run");
	}

	@Override
	public boolean isVisible() {
		// The match is exact and case-sensitive, so "Main.go" hides the panel. The file must be
		// set before this is called.
		return MAIN_GO.equals(file.getName());
	}

	@Override
	protected void inputChanged() {
	};

	@Override
	protected String getIconID() {
		return "fontawesome:bolt";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(
			mainComposite, 
			WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), 
			"Launch",
			"Launch file",
			() -> {
				executeCommand();
				// Disposing the container after the launch has been queued removes the panel once
				// it has been used.
				if (container != null)
					container.dispose();
			});
	}

	@Override
	public void executeByHandler() {
		executeCommand();
	}

	private void executeCommand() {
		ControlPanelMetricsProvider.record(getID());

		// asyncExec runs the launch after the click or handler call returns, keeping the launch
		// out of the event handling itself.
		Display.getDefault().asyncExec(() -> { 
			new GoScriptLaunchShortcut()
				.launch(editor, "run");
		});
	}
}
