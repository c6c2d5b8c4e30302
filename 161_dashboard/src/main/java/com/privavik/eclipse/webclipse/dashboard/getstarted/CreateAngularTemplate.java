/*
 * Runs one fixed workbench command, looked up by id in the active window's CommandManager, with an
 * empty parameter map. Any failure from executeWithChecks, such as an undefined, disabled or
 * unhandled command, is logged and not rethrown.
 */
package com.privavik.eclipse.webclipse.dashboard.getstarted;

import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

public class CreateAngularTemplate implements Runnable {

	@Override
	public void run() {
		CommandManager commandManager = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(CommandManager.class);
		Command command = commandManager
				.getCommand("com.privavik.eclipse.modernweb.angular2.ui.createtemplate");
		Map<String, String> params = new HashMap<String, String>();
		ExecutionEvent executionEvent = new ExecutionEvent(command, params, null, null);
		try {
			command.executeWithChecks(executionEvent);
		} catch (Exception e) {
			DashboardCommonPlugin.getDefault().log(e);
		}
	}

}
