/*
 * Wizard that creates an Angular CLI component by presetting the element type instead of letting
 * the user pick it.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewComponentWizard extends NewElementWizard implements IElementWizardModelProperties {
	
	
	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new NewComponentDataModelProvider();
	}
	
	@Override
	public String getWindowTitle() {
		return "New Angular CLI Component";
	}

	private class NewComponentDataModelProvider extends NewElementDataModelProvider {
		
		/**
		 * Presetting ELEMENT_TYPE to Component makes ElementWizardPage hide its type combo and
		 * title itself for a component; all other defaults come from the base provider.
		 */
		@Override
		public Object getDefaultProperty(String propertyName) {
			if(ELEMENT_TYPE.equals(propertyName)) {
				return "Component";
			}
			return super.getDefaultProperty(propertyName);
		}

	}

}
