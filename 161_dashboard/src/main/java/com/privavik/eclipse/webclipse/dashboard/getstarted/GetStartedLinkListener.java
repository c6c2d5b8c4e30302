/*
 * Listener for dashboard links and buttons that performs one action chosen by type. Both hyperlink
 * activation and widget selection route to perform. The miscellaneous value means different things
 * by type: a wizard id for the two wizard types, a URL for openbrowser, and a command id for
 * executecommand. Each action logs its failures instead of throwing.
 */
package com.privavik.eclipse.webclipse.dashboard.getstarted;

import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class GetStartedLinkListener extends HyperlinkAdapter implements
		SelectionListener {

	/**
	 * Holds the wizard id, URL or command id, depending on type.
	 */
	private String miscellaneous;
	private String type;
	public static final String IMPORT_WIZARD = "import.wizard";
	public static final String NEW_WIZARD = "new.wizard";
	public static final String OPEN_BROWSER = "openbrowser";
	public static final String EXEC_COMMAND = "executecommand";

	public GetStartedLinkListener(String miscellaneous, String type) {
		this.miscellaneous = miscellaneous;
		this.type = type;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		perform();
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		perform();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
	}

	private void perform() {
		// The type must be non-null, since a switch on a null String throws NullPointerException;
		// unknown types do nothing.
		switch (type) {
		case IMPORT_WIZARD:
		case NEW_WIZARD:
			openWizard();
			break;
		case OPEN_BROWSER:
			openBrowser();
			break;
		case EXEC_COMMAND:
			executeCommand();
			break;
		}
	}

	private void openBrowser() {
		// Display.getCurrent is null off the UI thread, so in that case no browser opens.
		Display display = Display.getCurrent();
		if (display != null && !display.isDisposed()) {
			// Opening is deferred until after the current event; a malformed URL or browser
			// failure is logged.
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						PlatformUI
								.getWorkbench()
								.getBrowserSupport()
								.getExternalBrowser()
								.openURL(new URL(GetStartedLinkListener.this.miscellaneous));
					} catch (PartInitException | MalformedURLException e) {
						DashboardCommonPlugin.getDefault().log(e);
					}
				}
			});
		}

	}
	
	private void executeCommand() {
		CommandManager commandManager = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(CommandManager.class);
		// An id with no defined command makes executeWithChecks throw, and the catch below logs
		// it.
		Command command = commandManager
				.getCommand(this.miscellaneous);
		Map<String, String> params = new HashMap<String, String>();

		ExecutionEvent executionEvent = new ExecutionEvent(command, params,
				null, null);
		try {
			command.executeWithChecks(executionEvent);
		} catch (Exception e) {
			DashboardCommonPlugin.getDefault().log(e);
		}
	}


	private void openWizard() {

		CommandManager commandManager = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(CommandManager.class);
		// The import type opens the workbench Import wizard and every other type the New wizard.
		// The id in miscellaneous goes in as that command's wizard parameter, so that wizard opens
		// directly.
		Command command = IMPORT_WIZARD.equals(this.type) ? commandManager
				.getCommand("org.eclipse.ui.file.import") : commandManager
				.getCommand("org.eclipse.ui.newWizard");
		Map<String, String> params = new HashMap<String, String>();
		params.put(IMPORT_WIZARD.equals(this.type) ? "importWizardId"
				: "newWizardId", this.miscellaneous);

		ExecutionEvent executionEvent = new ExecutionEvent(command, params,
				null, null);
		try {
			command.executeWithChecks(executionEvent);
		} catch (Exception e) {
			DashboardCommonPlugin.getDefault().log(e);
		}
	}

}
