/*
 * Builds a Web Flow config wizard whose pages are a beans-config file page and a page for linking
 * to existing bean configs. The namespace selection page is passed only to the main page's
 * constructor and is not added to the wizard itself. When moving forward, getNextPage hands the
 * main page's project to the link page, which loads that project's config sets and files into its
 * viewer and reports whether there is anything to link. If there is nothing, the link page is
 * skipped.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.vU;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfigSet;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.beans.ui.wizards.NamespaceSelectionWizardPage;
import org.springframework.ide.eclipse.core.model.IModelElement;
import org.springframework.ide.eclipse.webflow.ui.properties.BeansConfigContentProvider;
import org.springframework.ide.eclipse.webflow.ui.wizards.LinkToBeansConfigWizardPage;
import org.springframework.ide.eclipse.webflow.ui.wizards.NewWebflowConfigWizard;

public class NewSpringWebflowConfigWizard extends NewWebflowConfigWizard {

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		
		vU.B__111164asdlkfjw2asl_23(true, true);
	}
	
	@SuppressWarnings("unchecked")
	public void addPages() {
		NamespaceSelectionWizardPage xsdPage = new NamespaceSelectionWizardPage(
				"xsdPage"); //$NON-NLS-1$
		mainPage = new NewSpringBeansConfigFileWizardPage("webflowNewConfigPage", selection, xsdPage, //$NON-NLS-1$
				true);
		linkPage = new MELinkToBeansConfigWizardPage(
				"webflowLinkConfigPage"); //$NON-NLS-1$
		addPage(mainPage);
		addPage(linkPage);
	}

	@Override
    public IWizardPage getNextPage(IWizardPage page) {
    	// support the case where there are no configs to link to which means the page should be skipped
    	IWizardPage next = super.getNextPage(page);
    	if (next == linkPage) {
    		// setProject both refreshes the viewer and answers whether to show the page; returning
    		// null makes the main page the last page.
    		boolean show = ((MELinkToBeansConfigWizardPage)linkPage).setProject(((NewSpringBeansConfigFileWizardPage)mainPage).getProject());
    		if (!show) {
    			return null;
    		}
    	}
		return next;
	}

	public class MELinkToBeansConfigWizardPage extends LinkToBeansConfigWizardPage {
	
		/**
		 * The project last loaded, used to skip reloading when the same project comes back.
		 */
		private IProject project;
		private boolean showPage;
		
		public MELinkToBeansConfigWizardPage(String pageName) {
			super(pageName);
		}
		
	    public boolean setProject(IProject newProject) {
	    	// On the first call project is null, so the comparison fails and the configs load;
	    	// later calls with the same project return the cached showPage.
	    	if (!newProject.equals(project)) {
	    		project = newProject;

	    		// do not show if there are no config files or sets to show
    			IBeansProject bProject = BeansCorePlugin.getModel().getProject(newProject);
    			Set<IModelElement> configs = new HashSet<IModelElement>();
    			Set<IBeansConfigSet> configSets = bProject.getConfigSets();
    			// Sets and files go into one set for the content provider but are counted
    			// separately; for example 2 sets and 0 files still show the page.
    			configs.addAll(configSets);
    			Set<IBeansConfig> configFiles = bProject.getConfigs();
    			configs.addAll(configFiles);
    			showPage = configSets.size() + configFiles.size() > 0 ? true : false;

	    		beansConfigSetViewer.setContentProvider(new BeansConfigContentProvider(configs));
	    	}
	    	return showPage;
	    }
	}
}
