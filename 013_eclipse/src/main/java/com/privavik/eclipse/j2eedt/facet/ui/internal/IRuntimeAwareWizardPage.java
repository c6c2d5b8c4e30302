/*
 * Contract for wizard pages that expose their working copy and data model, pick a runtime from
 * compatible ones, and can open the add-runtime dialog.
 */
package com.privavik.eclipse.j2eedt.facet.ui.internal;

import java.util.List;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public interface IRuntimeAwareWizardPage
{
    IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy();

    IDataModel getDataModel();

    IRuntime chooseBestRuntime(List<IRuntime> compatibleRuntimes);

    boolean invokeAddNewRuntimeDialog();
}
