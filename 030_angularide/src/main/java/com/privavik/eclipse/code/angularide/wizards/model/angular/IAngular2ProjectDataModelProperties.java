/*
 * Keys of the Angular wizard data model; the CLI version provider reads, validates and fires
 * changes under CLI_VERSION.
 */
package com.privavik.eclipse.code.angularide.wizards.model.angular;

@SuppressWarnings("restriction")
public interface IAngular2ProjectDataModelProperties {
	public static final String CLI_VERSION = "IAngular2ProjectDataModelProperties.CLI_VERSION";
	public static final String USE_TEMPLATE = "IAngular2ProjectDataModelProperties.USE_TEMPLATE";
}
