/*
 * Preset of the element wizard for pipes: its private provider answers PIPE as the default element
 * type and defers every other property to NewElementDataModelProvider, and the window title names
 * the pipe.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewPipeWizard extends NewElementWizard implements IElementWizardModelProperties {
	
	private class NewPipeDataModelProvider extends NewElementDataModelProvider {
		
		@Override
		public Object getDefaultProperty(String propertyName) {
			if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
				return PIPE;
			} else {
				return super.getDefaultProperty(propertyName);			
			}
		}
	}

	
	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new NewPipeDataModelProvider ();
	}
	
	@Override
	public String getWindowTitle ()
	{
		return "New Angular CLI Pipe";
	}
	
}
