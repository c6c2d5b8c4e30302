package com.privavik.eclipse.code.ui.tasks;

/**
 * A gate a task must pass before it runs; the message says why it is still waiting.
 */
public interface IReadyChecker {
	/**
	 * @return true if the process' readiness parameters have been met
	 */
	public boolean isReady();

	/**
	 * @return waiting message to show to the user
	 */
	public String getWaitingMessage();
}
