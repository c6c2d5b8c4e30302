package com.privavik.eclipse.code.angular.ui.wizard;

import com.privavik.eclipse.code.angular.ITerminalCommandsDataModelProperties;

/**
 * Constants for values used by the wizard.
 */
public interface IElementWizardModelProperties extends ITerminalCommandsDataModelProperties {

  /** Name of project property. */
  String PROJECT = "IModernwebDataModelProperties.PROJECT";

  /** Name of element property property. */
  String ELEMENT_NAME = "IModernwebDataModelProperties.ELEMENT_NAME";
  
  /** Type of element property. */
  String ELEMENT_TYPE = "IModernwebDataModelProperties.ELEMENT_TYPE";
  
  /** Prefix parameter*/
  String ADVANCED_PREFIX = "IModernwebDataModelProperties.PREFIX_PARAMETER";

  /** Prefix parameter*/
  String DEFAULT_PREFIX = "IModernwebDataModelProperties.DEFAULT_PREFIX";

  /** Prefix parameter*/
  String USER_PREFIX = "IModernwebDataModelProperties.USER_PREFIX";

  /** Valid target app path. */
  String VALID_APP_PATH = "IModernwebDataModelProperties.VALID_APP_PATH";
  
  /** Source folder property. */
  String SOURCE_FOLDER = "IModernwebDataModelProperties.SOURCE_FOLDER";

  /** Flat advanced property. */
  String ADVANCED_FLAT = "IModernwebDataModelProperties.ADVANCED_FLAT";

  /** Route advanced property. */
  String ADVANCED_ROUTE = "IModernwebDataModelProperties.ADVANCED_ROUTE";

  /** Template advanced property. */
  String ADVANCED_TEMPLATE = "IModernwebDataModelProperties.ADVANCED_TEMPLATE";

  /** Style advanced property. */
  String ADVANCED_STYLE = "IModernwebDataModelProperties.ADVANCED_STYLE";

  /** Spec advanced property. */
  String ADVANCED_SPEC = "IModernwebDataModelProperties.ADVANCED_NOSPEC";

  /** Class Name parameter*/
  String GENERATED_CLASS = "IModernwebDataModelProperties.GENERATED_CLASS";

  /** Entry File parameter*/
  String ADVANCED_ENTRY_FILE = "IModernwebDataModelProperties.ADVANCED_ENTRY_FILE";

  /** Entry File parameter*/
  String DEFAULT_ENTRY_FILE = "IModernwebDataModelProperties.DEFAULT_ENTRY_FILE";

  /** Entry File parameter*/
  String USER_ENTRY_FILE = "IModernwebDataModelProperties.USER_ENTRY_FILE";

  /** Inline style parameter. */
  String ADVANCED_INLINE_STYLE = "IModernwebDataModelProperties.ADVANCED_INLINE_STYLE";

  /** Inline template advanced property. */
  String ADVANCED_INLINE_TEMPLATE = "IModernwebDataModelProperties.ADVANCED_INLINE_TEMPLATE";
  
  /** Add routing to the module. */
  String ADVANCED_ROUTING = "IModernwebDataModelProperties.ADVANCED_ROUTING";
  
  /** Skip installing dependency packages. */
  String ADVANCED_SKIP_INSTALL = "IModernwebDataModelProperties.ADVANCED_SKIP_INSTALL";  

  /** Skip package.json update. */
  String ADVANCED_SKIP_PACKAGE = "IModernwebDataModelProperties.ADVANCED_SKIP_PACKAGE";

  /** Skip tsconfig.json update. */
  String ADVANCED_SKIP_TEST = "IModernwebDataModelProperties.ADVANCED_SKIP_TEST";
	
  /** Extension/style parameter*/
  String ADVANCED_EXTENSION_STYLE = "IModernwebDataModelProperties.ADVANCED_EXTENSION_STYLE";
  
  /** Extension/style parameter*/
  String DEFAULT_EXTENSION_STYLE = "IModernwebDataModelProperties.DEFAULT_EXTENSION_STYLE";
  
  /** Extension/style parameter*/
  String USER_EXTENSION_STYLE = "IModernwebDataModelProperties.USER_EXTENSION_STYLE";
  
  /**
   * Snippet for generating a webworker.
   */
  String WEBWORKER_SNIPPET = "IModernwebDataModelProperties.WEBWORKER_SNIPPET";
    
}
