/*
 * Web worker variant of the element wizard. Its inner provider, despite its name, sets Web Worker
 * as the default element type. It uses WebWorkerWizardPage, whose advanced section adds a snippet
 * checkbox. The base wizard adds that page before the script page.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewWebWorkerWizard extends NewElementWizard implements IElementWizardModelProperties {

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new NewServiceDataModelProvider();
    }

    @Override
    public String getWindowTitle() {
        return "New Angular CLI Web Worker";
    }

    private class NewServiceDataModelProvider extends NewElementDataModelProvider {

        @Override
        public Object getDefaultProperty(final String propertyName) {
            if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
                // This is the "Web Worker" string, with a space, as declared in NewElementWizard.
                return NewElementWizard.WEBWORKER;
            }
            return super.getDefaultProperty(propertyName);
        }
    }

    @Override
    protected ElementWizardPage createElementPage(final IDataModel dataModel, final String pageName, final ISelection selection) {
        // The page receives the model that the base wizard built from the provider above.
        return new WebWorkerWizardPage(dataModel, pageName, selection);
    }
}
