/*
 * Keys of the Node.js part of the wizard data model; NodeVersionPropertyProvider reads, validates
 * and fires changes only under NODEJS_VERSION.
 */
package com.privavik.eclipse.code.angularide.wizards.model.node;

@SuppressWarnings("restriction")
public interface INodejsProjectDataModelProperties {
	public static final String NODEJS_VERSION = "INodejsProjectDataModelProperties.NODEJS_VERSION";
	public static final String WORKING_SETS = "INodejsProjectDataModelProperties.WORKING_SETS";
	public static final String NPM_VERSION = "INodejsProjectDataModelProperties.NPM_VERSION";
}
