/*
 * Module variant of the element wizard. Its inner provider, despite its name, makes Module the
 * default element type. Because createElementPage is not overridden, the generic ElementWizardPage
 * is used.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewModuleWizard extends NewElementWizard implements IElementWizardModelProperties {

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new NewComponentDataModelProvider();
    }

    @Override
    public String getWindowTitle() {
        return "New Angular CLI Module";
    }

    private class NewComponentDataModelProvider extends NewElementDataModelProvider {

        @Override
        public Object getDefaultProperty(final String propertyName) {
            if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
                // This value picks which element kind the base provider targets.
                return NewElementWizard.MODULE;
            }
            return super.getDefaultProperty(propertyName);
        }
    }

}
