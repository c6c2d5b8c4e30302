/*
 * Wizard that creates a web fragment project from the "template.jst.webfragment" faceted template.
 * Its data model comes from a web fragment creation provider, and it supplies its own first page,
 * banner image and final perspective.
 */
package com.privavik.eclipse.j2eedt.ui.wizard;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.facet.internal.WebFragmentFacetProjectCreationDataModelProvider;
import com.privavik.eclipse.j2eedt.facet.ui.MENewJavaProjectDataModelFacetWizard;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;
import com.privavik.eclipse.j2eedt.ui.internal.WebFragmentProjectFirstPage;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.project.facet.ProductManager;
import org.osgi.framework.Bundle;

public class WebFragmentProjectWizard extends MENewJavaProjectDataModelFacetWizard 
{
	/**
	 * Both constructors set the same title; this one hands the caller's model to the superclass.
	 */
	public WebFragmentProjectWizard(IDataModel model)
	{
		super(model);
		setWindowTitle("New Web Fragment Project");
	}
	
	public WebFragmentProjectWizard()
	{
		setWindowTitle("New Web Fragment Project");
	}
	
	/**
	 * Logs any exception from model creation and returns null instead of propagating it.
	 */
	protected IDataModel createDataModel()
	{
		try
		{
			return
				DataModelFactory.createDataModel(
						new WebFragmentFacetProjectCreationDataModelProvider());
		}

		catch ( Exception e )
		{
			J2EEUICore.getDefault().log( e );
			return null;
		}
	}
	
    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        super.init(workbench, selection);
        vU.B__111164asdlkfjw2asl_23(true, true);
    }    


    
	protected ImageDescriptor getDefaultPageImageDescriptor()
	{
		Bundle bundle = J2EEUICore.getDefault().getBundle();
		// getEntry looks the banner icon up inside this plug-in's bundle and returns null when the
		// entry is absent.
		URL url = bundle.getEntry( "icons/wizban/new_web_fragment_project.gif" );
		
	    return ImageDescriptor.createFromURL( url );
	}
	
	protected IFacetedProjectTemplate getTemplate()
	{
		return ProjectFacetsManager.getTemplate("template.jst.webfragment");
	}
	
	protected IWizardPage createFirstPage()
	{
		// The first page receives the wizard's model and the page name "first.page".
		return new WebFragmentProjectFirstPage( this.model, "first.page" );
	}

	protected String getFinalPerspectiveID()
	{
		// The perspective to open after finishing is read from the product property
		// "finalPerspectiveWeb".
		return ProductManager.getProperty("finalPerspectiveWeb");
	}
	
}
