package com.privavik.eclipse.j2eedt.ui.internal;

import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.j2eedt.facet.ui.MEJEEDataModelFacetCreationWizardPage;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The first page of the New Web Fragment Project wizard: the project's name, its Java EE (web
 * fragment) version and its target runtime.
 */
public class WebFragmentProjectFirstPage extends MEJEEDataModelFacetCreationWizardPage {

    public WebFragmentProjectFirstPage(IDataModel model, String pageName) {
        super(model, pageName);
        setTitle("Web Fragment Project");
        setDescription("Create a web fragment project: a JAR that adds servlets, filters and listeners to a web application.");
    }

    @Override
    protected JEEProjectType getJeeModuleType() {
        return JEEProjectType.WEB_FRAGMENT;
    }
}
