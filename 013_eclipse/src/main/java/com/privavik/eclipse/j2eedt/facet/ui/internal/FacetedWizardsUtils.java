package com.privavik.eclipse.j2eedt.facet.ui.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * Runtime choice shared by the facet wizard pages: the runtime a page picks among those its
 * working copy can target goes into the page's data model and becomes the project's targeted runtime.
 */
public final class FacetedWizardsUtils {
    private FacetedWizardsUtils() {
    }

    /**
     * Chooses the runtime of the page's new project.
     *
     * @param page the page whose model and working copy get the runtime
     * @param keepValidChoice when true, a runtime already in the model that can still be targeted stays
     */
    public static void selectBestRuntime(IRuntimeAwareWizardPage page, boolean keepValidChoice) {
        IFacetedProjectWorkingCopy fpjwc = page.getFacetedProjectWorkingCopy();
        IDataModel model = page.getDataModel();
        List<IRuntime> targetable = new ArrayList<IRuntime>(fpjwc.getTargetableRuntimes());
        Object current = model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME);
        IRuntime runtime;
        if (keepValidChoice && current instanceof IRuntime && targetable.contains(current)) {
            runtime = (IRuntime) current;
        } else {
            runtime = page.chooseBestRuntime(targetable);
        }
        model.setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, runtime);
        if (runtime != null) {
            fpjwc.setTargetedRuntimes(Collections.singleton(runtime));
        } else {
            fpjwc.setTargetedRuntimes(Collections.<IRuntime>emptySet());
        }
    }

    /**
     * Opens the page's dialog to add a runtime; when one was added the choice is made again.
     */
    public static void launchNewRuntimeWizard(IRuntimeAwareWizardPage page) {
        if (page.invokeAddNewRuntimeDialog()) {
            selectBestRuntime(page, false);
        }
    }
}
