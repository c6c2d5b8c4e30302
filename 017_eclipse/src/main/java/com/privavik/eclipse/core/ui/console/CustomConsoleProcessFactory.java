/*
 * Wraps each system process in a CustomConsoleProcess; CustomConsoleLaunch requires configurations
 * to name this class's qualified name as their process factory id.
 */
package com.privavik.eclipse.core.ui.console;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;

public class CustomConsoleProcessFactory implements IProcessFactory {

	public IProcess newProcess(ILaunch launch, Process process, String label, Map attributes) {
		return new CustomConsoleProcess(launch, process, label, attributes);
	}
}
