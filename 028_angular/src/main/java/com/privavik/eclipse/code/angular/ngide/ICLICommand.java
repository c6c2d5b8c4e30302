package com.privavik.eclipse.code.angular.ngide;

import com.eclipsesource.json.JsonObject;

/**
 * Provides basic interface for all NG CLI 'affecting' operations
 */
public interface ICLICommand {

	/**
	 * Runs the command described by the provided details.
	 * 
	 * @param cmd
	 *            Command details
	 */
	public abstract void runCommand(JsonObject cmd);

	/**
	 * Analyzes provided command details and returns the impact. If impact cannot be
	 * analyzed, then null is expected
	 * 
	 * @param cmd
	 *            Command details
	 * @return Command impact
	 */
	public abstract String describeRequest(JsonObject cmd);

}
