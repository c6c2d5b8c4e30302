/*
 * Service variant of the element wizard. Its inner provider only sets Service as the default
 * element type. It keeps the generic element page and the base page order.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewServiceWizard extends NewElementWizard implements IElementWizardModelProperties {

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new NewServiceDataModelProvider();
    }

    @Override
    public String getWindowTitle() {
        return "New Angular CLI Service";
    }

    private class NewServiceDataModelProvider extends NewElementDataModelProvider {

        @Override
        public Object getDefaultProperty(final String propertyName) {
            if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
                // Every other property keeps the base provider's default.
                return NewElementWizard.SERVICE;
            }
            return super.getDefaultProperty(propertyName);
        }
    }
}
