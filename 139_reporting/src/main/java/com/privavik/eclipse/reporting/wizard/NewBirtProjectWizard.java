/*
 * Configures a wizard that creates a reporting web project by overriding hooks of the inherited
 * faceted Java project wizard. The hooks supply a data model built from the BIRT facet creation
 * provider, a banner image loaded from this plugin's bundle, the "template.birt.runtime" facet
 * template, a custom first page, and a final perspective id read from product properties.
 */
package com.privavik.eclipse.reporting.wizard;

import com.privavik.eclipse.j2eedt.facet.ui.MENewJavaProjectDataModelFacetWizard;
import com.privavik.eclipse.reporting.core.ReportingCore;
import com.privavik.eclipse.reporting.facet.BirtFacetProjectCreationDataModelProvider;
import com.privavik.eclipse.reporting.wizard.internal.BirtProjectFirstPage;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.project.facet.ProductManager;
import org.osgi.framework.Bundle;

public class NewBirtProjectWizard extends MENewJavaProjectDataModelFacetWizard {

    public NewBirtProjectWizard(IDataModel model) {
        super(model);
        setWindowTitle("Reporting project wizard");
    }

    public NewBirtProjectWizard() {
        super();
        setWindowTitle("Reporting project wizard");
    }

    @Override
    protected IDataModel createDataModel() {
    	try {
            // If building the model throws, the error is logged and null is returned, so the
            // wizard is left without a data model instead of failing here.
            return DataModelFactory.createDataModel(new BirtFacetProjectCreationDataModelProvider());
    	} catch (Exception e) {
    		ReportingCore.getDefault().log(e);
    		return null;
    	}
    }

    @Override
    protected ImageDescriptor getDefaultPageImageDescriptor() {
        String iconPath = "icons/wizban/create_project_wizard.gif"; //$NON-NLS-1$
        Bundle bundle = ReportingCore.getDefault().getBundle();
        // getEntry resolves the path inside the plugin bundle and returns null if the entry is
        // absent.
        URL imageUrl = bundle.getEntry(iconPath);
        return ImageDescriptor.createFromURL(imageUrl);
    }

    @Override
    protected IFacetedProjectTemplate getTemplate() {
        return ProjectFacetsManager.getTemplate("template.birt.runtime"); //$NON-NLS-1$
    }

    @Override
    protected IWizardPage createFirstPage() {
    	// The first page is given the same model instance the wizard holds, so values entered on
    	// it go straight into the project creation model.
    	return new BirtProjectFirstPage(model, "first.page");
    }
    
    @Override
    protected String getFinalPerspectiveID() {
        // The perspective to switch to is looked up in the product configuration under
        // "finalPerspectiveWeb" rather than being fixed here.
        return ProductManager.getProperty("finalPerspectiveWeb"); //$NON-NLS-1$
    }
}
