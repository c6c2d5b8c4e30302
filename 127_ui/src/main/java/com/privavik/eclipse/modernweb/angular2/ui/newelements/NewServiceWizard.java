/*
 * Preset of the element wizard for services: its private provider answers SERVICE as the default
 * element type and defers every other property to NewElementDataModelProvider, and the window
 * title names the service.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewServiceWizard extends NewElementWizard implements IElementWizardModelProperties {
	
	private class NewServiceDataModelProvider extends NewElementDataModelProvider {
		
		@Override
		public Object getDefaultProperty(String propertyName) {
			if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
				return SERVICE;
			} else {
				return super.getDefaultProperty(propertyName);			
			}
		}
	}

	
	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new NewServiceDataModelProvider ();
	}
	
	@Override
	public String getWindowTitle ()
	{
		return "New Angular CLI Service";
	}
	
}
