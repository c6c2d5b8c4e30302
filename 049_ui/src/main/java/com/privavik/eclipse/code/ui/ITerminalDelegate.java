package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Receives terminal events from the engine; every terminal is identified by its terminal id
 * string.
 */
public interface ITerminalDelegate {
	
	void onContentReceived(String terminalId, String content);
	
	void onTerminalsChanged(List<String> terminalIds);
	
	void onTerminalTitleChanged(String terminalId, String title);
	
	boolean hasRunningTerminal();
	
	/**
	 * 
	 * @param terminalId
	 * @param project - current project
	 * @return terminal Size to initiate create terminal
	 */
	TerminalSize terminalInitialized(String terminalId, IProject project);
	
	/**
	 * order gives the task's position within the terminal.
	 */
	void taskStarted(String terminalId, int order);
	
	void taskEnded(String terminalId, int order);
	
	void engineDisconnected();

	/**
	 * Closes the finished task terminals beside the terminal when it ran a task.
	 */
	void cleanupIfTerminalTask(int terminalId);

	/**
	 * The preparation work that runs before the terminal starts (null when it is done).
	 */
	void notifyWork(int terminalId, List<IEnvironmentCustomizer.InitializationWork> initializationWork);

	/**
	 * The terminal that runs (or ran) the task, or null.
	 */
	String findTaskTerminalId(String taskId);

}
