/*
 * Holds an output stream's id and label; no constructor or setter here assigns them.
 */
package com.privavik.eclipse.code.core.engine.model;

public class OutputStreamEntry extends IApiBase.Top {

	private String id;
	private String label;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

}
