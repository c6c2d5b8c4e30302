package com.privavik.eclipse.editor.raml.outline;

import org.raml.model.parameter.QueryParameter;

/**
 * Simple bucket to store the name of the parameter with the parameter itself
 */
public class NamedParameter {

	private String name;
	private QueryParameter parameter;

	/**
	 * Keeps the map key next to the parameter so the outline can label the node by that key.
	 */
	public NamedParameter( String name, QueryParameter parameter ) {
		this.name = name;
		this.parameter = parameter;
	}

	public String getName() {
		return name;
	}

	public QueryParameter getParameter() {
		return parameter;
	}

}
