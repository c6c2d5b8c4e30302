/*
 * Keys under which the new element wizard stores its values in the data model, added to the
 * terminal command keys it extends. Each constant is only a lookup string, and the wizard page
 * binds its text, combo, label and checkbox controls by these keys.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import com.privavik.eclipse.modernweb.common.core.terminal.ITerminalCommandsDataModelProperties;

@SuppressWarnings("restriction")
public interface IElementWizardModelProperties extends ITerminalCommandsDataModelProperties {
	/**
	 * The values must stay distinct, because two constants with equal strings would read and write
	 * one shared property.
	 */
	public static final String PROJECT = "IModernwebDataModelProperties.PROJECT";
	public static final String ELEMENT_NAME = "IModernwebDataModelProperties.ELEMENT_NAME";
	public static final String ELEMENT_TYPE = "IModernwebDataModelProperties.ELEMENT_TYPE";
	public static final String ADVANCED_PREFIX = "IModernwebDataModelProperties.PREFIX_PARAMETER";
	public static final String VALID_APP_PATH = "IModernwebDataModelProperties.VALID_APP_PATH";
	public static final String SOURCE_FOLDER = "IModernwebDataModelProperties.SOURCE_FOLDER";
	public static final String ADVANCED_FLAT = "IModernwebDataModelProperties.ADVANCED_FLAT";
	public static final String ADVANCED_ROUTE = "IModernwebDataModelProperties.ADVANCED_ROUTE";
	public static final String ADVANCED_TEMPLATE = "IModernwebDataModelProperties.ADVANCED_TEMPLATE";
	public static final String ADVANCED_STYLE = "IModernwebDataModelProperties.ADVANCED_STYLE";
	/**
	 * The key string ends in NOSPEC while the checkbox bound to it is labelled as creating a unit
	 * test.
	 */
	public static final String ADVANCED_SPEC = "IModernwebDataModelProperties.ADVANCED_NOSPEC";
	public static final String GENERATED_CLASS = "IModernwebDataModelProperties.GENERATED_CLASS";
}
