package com.privavik.eclipse.j2eedt.ui.internal;

import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.j2eedt.facet.ui.MEJEEDataModelFacetCreationWizardPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The first page of a web project wizard: the project's name, its Java EE (web) version and its
 * target runtime.
 */
public class WebProjectFirstPage extends MEJEEDataModelFacetCreationWizardPage {

    public WebProjectFirstPage(IDataModel model, String pageName) {
        super(model, pageName);
    }

    @Override
    protected JEEProjectType getJeeModuleType() {
        return JEEProjectType.WEB;
    }
}
