/*
 * Library variant of the element wizard. Its inner provider makes Library the default element
 * type, and it uses LibraryWizardPage as the element page. The base class adds that page together
 * with the script page and records the metric on finish.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewLibraryWizard extends NewElementWizard implements IElementWizardModelProperties {

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new NewLibraryDataModelProvider();
    }

    @Override
    public String getWindowTitle() {
        return "New Angular CLI Library";
    }

    /**
     * Non-static inner class; it changes only the ELEMENT_TYPE default and leaves every other
     * property to the base provider.
     */
    private class NewLibraryDataModelProvider extends NewElementDataModelProvider {

        @Override
        public Object getDefaultProperty(final String propertyName) {
            if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
                // Any other property name falls through to the base provider's default.
                return NewElementWizard.LIBRARY;
            }
            return super.getDefaultProperty(propertyName);
        }
    }

    @Override
    protected ElementWizardPage createElementPage(final IDataModel dataModel, final String pageName, final ISelection selection) {
        return new LibraryWizardPage(dataModel, pageName, selection);
    }
}
