/*
 * Wizard for a new Angular CLI directive, which differs from the inherited wizard only in its
 * title and in a provider whose default element type is Directive.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

/**
 * Wizard to create Angular directive.
 *
 */
public class NewDirectiveWizard extends NewElementWizard
    implements IElementWizardModelProperties {

	
	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new NewComponentDataModelProvider();
	}
	
	@Override
	public String getWindowTitle() {
		return "New Angular CLI Directive";
	}
	
	/**
	 * Data model provider for a new directive.
	 */
	private class NewComponentDataModelProvider extends NewElementDataModelProvider {

		/* (non-Javadoc)
	  * @see org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider#getDefaultProperty(java.lang.String)
	  */
		@Override
		public Object getDefaultProperty(String propertyName) {
		  // Any other property name is left to the inherited provider's default.
		  if (ELEMENT_TYPE.equals(propertyName)) {
		    return "Directive";
		  }
		  return super.getDefaultProperty(propertyName);
		}
	
	}

}
