/*
 * Holds a parameter's name, kind and default value, none of which change after construction.
 * Instances come only from the two factories, which copy the default from the parsed query or URI
 * parameter and mark it QUERY or PATH.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.model.IRestMethodParameter;
import com.privavik.eclipse.rest.model.ParamType;

import org.raml.model.parameter.QueryParameter;
import org.raml.model.parameter.UriParameter;

public class RamlMethodParameter implements IRestMethodParameter {

	private ParamType type;
	private String defaultValue;
	private String name;

	private RamlMethodParameter(ParamType type, String defaultValue, String name) {
		this.type = type;
		this.defaultValue = defaultValue;
		this.name = name;
	}

	/**
	 * The name comes from the caller's map key, not from the parsed parameter.
	 */
	public static IRestMethodParameter createQueryParameter(String name, QueryParameter parameter) {
		String defaultValue = parameter.getDefaultValue();
		return new RamlMethodParameter(ParamType.QUERY, defaultValue, name);
	}

	public static IRestMethodParameter createPathParameter(String name, UriParameter parameter) {
		String defaultValue = parameter.getDefaultValue();
		return new RamlMethodParameter(ParamType.PATH, defaultValue, name);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public ParamType getParamType() {
		return type;
	}
}
