/*
 * Guard variant of the element wizard. It uses NewGuardDataModelProvider for its model and
 * GuardWizardPage as its element page, so the base doAddPages builds guard-specific pages, and it
 * sets its own window title.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class NewGuardWizard extends NewElementWizard implements IElementWizardModelProperties {

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new NewGuardDataModelProvider();
    }

    @Override
    public String getWindowTitle() {
        return "New Angular CLI Guard";
    }

    @Override
    protected ElementWizardPage createElementPage(final IDataModel dataModel, final String pageName, final ISelection selection) {
        // The page receives the dataModel passed in by the base wizard, which is the guard model.
        return new GuardWizardPage(dataModel, pageName, selection);
    }
}
