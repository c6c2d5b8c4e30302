/*
 * Runs a wizard that either creates a new web project or adds web service support to an existing
 * Java project, then configures the project on finish. addPages adds the main page only for a new
 * project, then always the servlet and library pages, and takes the JAX-RS framework's first
 * capability page. getNextPage and canFinish route to that JAX-RS page when the JAX-RS framework
 * is chosen. finishPage picks the libraries from the page that matches the framework and creates
 * or resolves the project. For some frameworks it stops after saving the framework settings; for
 * XFire it goes on to add the nature, servlet, services file, libraries and saved XFire settings.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.ui.wizard.NewWebProjectWizard;
import com.privavik.eclipse.ws.xfire.BlueProject;
import com.privavik.eclipse.ws.xfire.GenericWSProject;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.WSFrameworkManager;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.XFireProject;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard for creating a new XFire Web Project.  This wizard
 * just makes sure that the web.xml is properly configured for
 * XFire as you would want it.
 * 
 * This wizard also handles WS framework selection for Web project.
 * The web project libraries are fetched from NewXFireWebProjectLibraryWizardPage.
 * Library Manager option is hence only available for XFire and JAXRS.
 *
 */
public class NewXFireWebProjectWizard 
	extends NewWebProjectWizard {
	private NewXFireWebProjectServletWizardPage servletPage;
	private NewXFireWebProjectLibraryWizardPage libraryPage;
	/**
	 * Null for a new project; otherwise this is the project receiving web service capabilities.
	 */
	private IJavaProject javaProject;
	/**
	 * Linked to this wizard with setWizard instead of addPage, so the user reaches it only through
	 * getNextPage.
	 */
	private WizardPage jaxRSLibraryPage;
	
	/**
	 * Constructor.
	 */
	public NewXFireWebProjectWizard() {
		this(null);
	}

    public NewXFireWebProjectWizard(IJavaProject javaProject){
		this.javaProject = javaProject;
		// Turns off the JSTL option before addPages creates the main page, which receives
		// isJSTLOptionAvail().
		setJSTLOptionAvail(false);
		setWindowTitle(javaProject != null ? 
				Messages.NewXFireWebProjectWizard_title_add_webservices_capabilities
				: Messages.NewXFireWebProjectWizard_title_new_webservices_project);
    }
	
	protected void initializeDefaultPageImageDescriptor() {
		setDefaultPageImageDescriptor(XFireCore.getDefault().getImageDescriptor("icons/full/wizban/webservices_project_wiz.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Adds pages to the wizard.
	 */
    public void addPages() {
    	// newProjectPage is assigned here only, so for an existing project this wizard never sets
    	// it.
    	if (javaProject == null){
			newProjectPage = new NewWSWebProjectWizardPage("MainPage", isJSTLOptionAvail()); //$NON-NLS-1$
			addPage(newProjectPage);
			getWizardPage().setTitle(Messages.NewXFireWebProjectWizard_title);
			getWizardPage().setDescription(Messages.NewXFireWebProjectWizard_message);
    	}
		servletPage = new NewXFireWebProjectServletWizardPage(javaProject);
		addPage(servletPage);
		libraryPage = new NewXFireWebProjectLibraryWizardPage(javaProject);
		addPage(libraryPage);
		
		// JAX-RS library page
		WSFrameworkManager manager = XFireCore.getDefault().getWSFrameworkManager();
		IWebServiceFramework jaxrsFramework = manager.getFramework("com.privavik.eclipse.ws.jaxrs"); //$NON-NLS-1$
		WizardPage[] jaxrsPages = jaxrsFramework.getCapabilityPages();
		// Takes only the first capability page of the JAX-RS framework.
		jaxRSLibraryPage = jaxrsPages[0];
		jaxRSLibraryPage.setWizard(this);
		
		// A Maven page is offered only when a new project is being created.
		if (javaProject == null){
			createMavenPage();
		}
	}

    protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		// For a new project, libraries come from the JAX-RS page or the XFire library page
		// depending on the framework. Any other framework leaves libList null, and each of those
		// paths returns before libList is used. An existing project always uses the XFire library
		// page.
		List libList = null;
		String frameworkId = null;
		NewWSWebProjectWizardPage newWSProjectPage = null;
		if(newProjectPage != null) {
			newWSProjectPage = (NewWSWebProjectWizardPage)newProjectPage;
			frameworkId = newWSProjectPage.getFrameworkId();
			if(frameworkId.equals("com.privavik.eclipse.ws.jaxrs")) { //$NON-NLS-1$
				libList = ((NewXFireWebProjectLibraryWizardPage)jaxRSLibraryPage).getCheckedLibraries();
			}
			else if (frameworkId.equals("com.privavik.eclipse.ws.xfire")) { //$NON-NLS-1$
				libList =libraryPage.getCheckedLibraries();
			}
		}
		else {
			libList = libraryPage.getCheckedLibraries();
		}

		IProject iProject = null; 
		IWebProject wProject = null;
		IJavaProject jProject = null;
    	// A new project is created by the superclass, using the chosen libraries, and then read
    	// back. For an existing project, a web project wrapper is made only if it is a web
    	// project; otherwise wProject stays null.
    	if(javaProject == null) {
    		super.finishPage(monitor, libList);
    		wProject = getWebProject();
    		iProject = wProject.getProject();
    		jProject = wProject.getJavaProject();
    	}
    	else {
    		jProject = javaProject;
    		iProject = jProject.getProject();
    		if(JEEProjectManager.isWebProject(iProject)) {
    			wProject = JEEProjectManager.createWebProject(iProject);
    		}
    	}
    	
		// Reached only for a new project. The generic framework record is saved for every
		// framework, and the Blue, JAX-WS and JAX-RS ids return early. Only XFire goes on to the
		// setup below.
		if(newProjectPage instanceof NewWSWebProjectWizardPage) {
			GenericWSProject genProject = new GenericWSProject(iProject);
			genProject.setFrameworkId(frameworkId);
			genProject.save();
			if(frameworkId.equals("com.privavik.eclipse.ws.blue.jaxrpc") || //$NON-NLS-1$
					frameworkId.equals("com.privavik.eclipse.ws.blue.jaxws")) { //$NON-NLS-1$
				BlueProject bProject = new BlueProject(iProject);
				bProject.setFrameworkId(frameworkId);
				bProject.setTargetServerId(newWSProjectPage.getTargetServerId());
				bProject.save();
				return;
			}
			else if (frameworkId.equals("com.privavik.eclipse.ws.jaxws")) { //$NON-NLS-1$
				return;
			}
			else if (frameworkId.equals("com.privavik.eclipse.ws.jaxrs")) { //$NON-NLS-1$
				addLibraries(libList, jProject, monitor);
				((NewXFireWebProjectLibraryWizardPage)jaxRSLibraryPage).updateProject(wProject, jProject, monitor);
				return;
			}
		}
		
		Util.getOKStatus();
		XFireProjectUtil.addXFireNature(iProject, monitor);
    	
		// The servlet is registered only for a web project.
		if (wProject != null)
			XFireProjectUtil.addXFireServlet(wProject, servletPage.getServletName(), servletPage.getServletClassname(), 
	    				servletPage.getServletMapping(), this);
	    // A services file is generated only when the user did not pick an existing one.
	    if(!servletPage.isExistingConfigSpecified()) {
			XFireProjectUtil.addServiceXML(iProject, servletPage.getServiceFileLocation());
		}

		addLibraries(libList, jProject, monitor);

		// A project that is not a web project gets no servlet, so an empty servlet name is stored.
		String servletName = (wProject != null? servletPage.getServletName() : ""); //$NON-NLS-1$
		XFireProject xfireProject = new XFireProject(iProject, 
			servletName,
			new Path(servletPage.getServiceFileLocation()));
		xfireProject.save();
	}
    
    private void addLibraries(List libList, IJavaProject jProject, IProgressMonitor monitor) {

		// Add the necessary libraries (if any) to the project
		if (!libList.isEmpty()) {
			// if it's a Maven project, remove library modules from the list otherwise we get duplicate libraries on the classpath
			    if (newProjectPage instanceof NewWSWebProjectWizardPage 
			    		&& newProjectPage.isMavenProject()) {
			        List modules = new ArrayList();
			        Iterator iter = libList.iterator();
			        while (iter.hasNext()) {
			            Object module = iter.next();
			            if (module instanceof Module) {
			                modules.add(module);
			            }
			        }
			        // Example: for a Maven project, [moduleA, containerB] becomes [containerB],
			        // where moduleA is the Module.
			        libList.removeAll(modules);
			    }
			    if (!libList.isEmpty()) {
					XFireProjectUtil.installLibraryContainers(jProject, libList, monitor);
			    }
			}
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
    	// From the main page, JAX-RS goes to the JAX-RS page. Any framework other than XFire ends
    	// the wizard, or goes to the Maven page for a Maven project. XFire follows the normal page
    	// order. After the JAX-RS page, only the Maven page can follow.
    	IWizardPage maven = getMavenPage();
    	if ((page instanceof NewWSWebProjectWizardPage)){
			if(((NewWSWebProjectWizardPage)newProjectPage).getFrameworkId().equals("com.privavik.eclipse.ws.jaxrs")) //$NON-NLS-1$
				return jaxRSLibraryPage;
			else if (!((NewWSWebProjectWizardPage)newProjectPage).getFrameworkId().equals("com.privavik.eclipse.ws.xfire")) { //$NON-NLS-1$
				return (newProjectPage.isMavenProject() ? maven : null);
			}
    	}
    	else if (page.getClass() == jaxRSLibraryPage.getClass()) 
    		return (newProjectPage.isMavenProject() ? maven : null);
    	return super.getNextPage(page);
    }
    
    @Override
    public boolean canFinish() {
    	// With JAX-RS chosen, finishing requires both the main page and the JAX-RS page to be
    	// complete; the superclass rule is not consulted.
    	if(newProjectPage != null && ((NewWSWebProjectWizardPage)newProjectPage).getFrameworkId().equals("com.privavik.eclipse.ws.jaxrs")) { //$NON-NLS-1$
    		if(newProjectPage.isPageComplete() && jaxRSLibraryPage.isPageComplete()) {
    			return true;
    		}
    		return false;
    	}
    	return super.canFinish();
    	
    }
}
