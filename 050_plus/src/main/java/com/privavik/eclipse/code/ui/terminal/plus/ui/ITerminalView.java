package com.privavik.eclipse.code.ui.terminal.plus.ui;

import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;

import java.util.List;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The Terminal+ view: one page per project, each page holding the project's terminal sessions,
 * which the engine's terminals (by their numeric IDs) feed. Implemented by TerminalsView.
 */
public interface ITerminalView extends IViewPart {

	/**
	 * The view's id, as other plug-ins open it by.
	 */
	String ID = "com.privavik.eclipse.code.ui.terminal.plus"; //$NON-NLS-1$

	/**
	 * The page of the project, created on first use; null for a null project.
	 */
	ITerminalProjectPage getPage(IProject project);

	/**
	 * The page that holds a session of the terminal, or null.
	 */
	ITerminalProjectPage getPageForTerminal(String terminalId);

	void setActivePage(IProject project);

	/**
	 * Shows the page and the tab of the terminal's session.
	 */
	void setActivePage(int terminalId);

	/**
	 * The page of the project selected in the view, or null.
	 */
	ITerminalProjectPage getActivePage();

	void bringToFront();

	IWorkbenchPage getWorkbenchPage();

	/**
	 * Renders the engine's screen update of the terminal; the callback gets the terminal ID once
	 * the lines are applied (or at once when no session shows the terminal).
	 */
	void setTerminalLines(int terminalId, ScreenMirror screenMirror, Function<String, Void> callback);

	void setTerminalEnded(int terminalId);

	void overrideTerminalTitle(int terminalId, String title);

	void overrideTerminalIdle(int terminalId, boolean idle);

	/**
	 * The preparation work running before the terminal starts (an empty list when it is done).
	 */
	void notifyWork(int terminalId, List<IEnvironmentCustomizer.InitializationWork> initializationWork);
}
