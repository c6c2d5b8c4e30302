/*
 * Element page for web workers. Its advanced section holds a single checkbox bound to the
 * WEBWORKER_SNIPPET model property.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class WebWorkerWizardPage extends ElementWizardPage {

    public WebWorkerWizardPage(final IDataModel model, final String pageName, final ISelection selection) {
        super(model, pageName, selection);
    }

    @Override
    public Control createAdvancedSectionContent(Composite container) {
        // The group grabs space in both directions, so the checkbox area fills the advanced
        // section.
        Composite advancedSettingsGroup = new Composite(container, SWT.NULL);
        GridLayout groupLayout = new GridLayout();
        advancedSettingsGroup.setLayout(groupLayout);
        advancedSettingsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        // The label shows the matching CLI flag; the checkbox state is stored under the
        // WEBWORKER_SNIPPET property name.
        createChekBox(advancedSettingsGroup, "Add a worker creation snippet in a sibling file of the same name. (--snippet)",
                "IModernwebDataModelProperties.WEBWORKER_SNIPPET");
        return advancedSettingsGroup;
    }

}
