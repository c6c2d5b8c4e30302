package com.privavik.eclipse.j2eedt.ui.wizard;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.facet.internal.EARFacetProjectCreationDataModelProvider;
import com.privavik.eclipse.j2eedt.facet.ui.MENewProjectDataModelFacetWizard;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;
import com.privavik.eclipse.j2eedt.ui.internal.EARProjectFirstPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The New Enterprise Application Project wizard: an EAR project of the Java EE version and runtime
 * chosen on its first page. The web and EJB module pages open it to make the EAR a new module joins.
 */
public class EARProjectWizard extends MENewProjectDataModelFacetWizard {

    public EARProjectWizard(IDataModel model) {
        super(model);
        setWindowTitle("New Enterprise Application Project");
    }

    public EARProjectWizard() {
        setWindowTitle("New Enterprise Application Project");
    }

    /**
     * On any failure while creating the model, the error is logged and null is returned.
     */
    protected IDataModel createDataModel() {
        try {
            return DataModelFactory.createDataModel(new EARFacetProjectCreationDataModelProvider());
        } catch (Exception e) {
            J2EEUICore.getDefault().log(e);
            return null;
        }
    }

    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        super.init(workbench, selection);
        vU.B__111164asdlkfjw2asl_23(true, true);
    }

    protected IWizardPage createFirstPage() {
        return new EARProjectFirstPage(this.model, "first.page");
    }

    /** The name of the EAR project, as typed on the first page. */
    @Override
    public String getProjectName() {
        return super.getProjectName();
    }
}
