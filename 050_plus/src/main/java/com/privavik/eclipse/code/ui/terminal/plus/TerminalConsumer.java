/*
 * Handles screen mirrors from the engine. Each mirror is first handed to the lines service, then
 * to the active workbench page's terminal view when one exists. Finally the engine is told that
 * the terminal's data has been processed, so every call ends in exactly one acknowledgement.
 */
package com.privavik.eclipse.code.ui.terminal.plus;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.core.terminal.ITerminalConsumer;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalLinesService;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalView;
import com.privavik.eclipse.code.ui.terminal.plus.ui.TerminalViewsManager;

public class TerminalConsumer implements ITerminalConsumer {

	public void processScreenMirror(int terminalOutput, ScreenMirror screenMirror) {
		TerminalLinesService.getInstance().processLines(String.valueOf(terminalOutput), screenMirror);
		
		ITerminalView terminalView = TerminalViewsManager.getActiveWorkbenchPageTerminalView(false,
				false);
		// With no view, the acknowledgement is sent here instead of through the view's callback.
		if (terminalView == null) {
			dataProcessed(String.valueOf(terminalOutput));
			return;
		}
		// The view calls back with the terminal ID as a string once it has applied the lines, and
		// the callback sends the acknowledgement.
		terminalView.setTerminalLines(terminalOutput, screenMirror, terminalId -> {
			dataProcessed(terminalId);
			return null;
		});
	}

	/**
	 * The string ID is parsed back to an Integer, so a non-numeric ID throws
	 * NumberFormatException.
	 */
	public static void dataProcessed(String terminalId) {
		EngineService.getEngine().terminalDataProcessed(Integer.valueOf(terminalId));
	}

}
