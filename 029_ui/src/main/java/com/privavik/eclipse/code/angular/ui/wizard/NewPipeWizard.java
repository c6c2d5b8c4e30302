/*
 * Pipe variant of the element wizard. Its inner provider only sets Pipe as the default element
 * type. It keeps the generic element page and the base page order.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewPipeWizard extends NewElementWizard implements IElementWizardModelProperties {

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new NewPipeDataModelProvider();
    }

    @Override
    public String getWindowTitle() {
        return "New Angular CLI Pipe";
    }

    private class NewPipeDataModelProvider extends NewElementDataModelProvider {

        @Override
        public Object getDefaultProperty(final String propertyName) {
            if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
                // Every other property keeps the base provider's default.
                return NewElementWizard.PIPE;
            }
            return super.getDefaultProperty(propertyName);
        }
    }
}
