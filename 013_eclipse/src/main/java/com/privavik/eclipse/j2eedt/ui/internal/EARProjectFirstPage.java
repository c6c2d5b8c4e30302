package com.privavik.eclipse.j2eedt.ui.internal;

import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.j2eedt.facet.ui.MEJEEDataModelFacetCreationWizardPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The first page of the New Enterprise Application Project wizard: the project's name, its Java
 * EE version and its target runtime.
 */
public class EARProjectFirstPage extends MEJEEDataModelFacetCreationWizardPage {

    public EARProjectFirstPage(IDataModel model, String pageName) {
        super(model, pageName);
        setTitle("Enterprise Application Project");
        setDescription("Create an enterprise application (EAR) project that packages Java EE modules.");
    }

    @Override
    protected JEEProjectType getJeeModuleType() {
        return JEEProjectType.EAR;
    }
}
