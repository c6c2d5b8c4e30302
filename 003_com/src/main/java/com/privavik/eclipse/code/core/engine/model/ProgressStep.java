package com.privavik.eclipse.code.core.engine.model;

/**
 * Represents the progress of a lengthy operation.
 */
public class ProgressStep extends IApiBase.Top {

	/**
	 * An optional progress message.
	 */
	public final String message = null;
	
}
