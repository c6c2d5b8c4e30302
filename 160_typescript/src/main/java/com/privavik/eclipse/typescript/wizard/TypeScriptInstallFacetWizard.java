package com.privavik.eclipse.typescript.wizard;

import com.privavik.eclipse.typescript.facet.TypeScriptInstallDataModelProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

/**
 * Installs the TypeScript facet in one project: the facet page edits the install data model and
 * finishing runs the model's install operation.
 */
public class TypeScriptInstallFacetWizard extends DataModelWizard {

    private final IProject project;

    public TypeScriptInstallFacetWizard(IProject project) {
        this.project = project;
        setWindowTitle("Install TypeScript Facet");
    }

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new TypeScriptInstallDataModelProvider(project);
    }

    @Override
    protected void doAddPages() {
        addPage(new TypeScriptFacetPage(getDataModel()));
    }
}
