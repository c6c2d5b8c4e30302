package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * This class gives utility methods accessible to the JSF Wizards.
 * 
 */
public abstract class JSFWizard extends NewCoreWizard {
	/**
	 * Holds the reference to the current <code>JSFProject</code> for
	 * this wizard.
	 */
	protected JSFProject jsfProject;
	
	protected ConfigHolder configHolder;
	protected boolean isEditor;
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        // Subclasses add their pages in setPages().
        setPages();
    }
	
	/**
	 * Subclasses will implement this method to specify the JSF pages for the wizard. 
	 * 
	 */
	public abstract void setPages();
	
	/**
	 * Call back method for initiating user's "Finish" request.
	 * 
	 * @return true for successfully completing the wizard pages and hence the wizard dialog.
	 */
	public abstract boolean perform();

	/**
	 * Detects and invokes abort/finish methods.
	 * 
	 */
	public final boolean performFinish() {	        
		// performFinish is final, so this call always runs before perform(). Subclasses put their
		// finish logic in perform().
		vU.A__111164asdfae2342fa(true);
		return perform();
	}

	/**
	 * Returns the WizardDialog object associated with this wizard.
     * 
     * @return WizardDialog returns the WizardDialog object for this wizard.
	 */
	public WizardDialog getWizardDialog() {
		// Null when the wizard is hosted by a container other than a WizardDialog.
		WizardDialog result = null;
		IWizardContainer container = getContainer();
		
		if (container instanceof WizardDialog) {
			result = (WizardDialog)container;
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#canFinish()
	 */
	public boolean canFinish() {
		return super.canFinish();
	}

	@Override
	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
	}

	@Override
	protected boolean canRunForked() {
		return false;
	}

	@Override
	protected ISchedulingRule getSchedulingRule() {
		// The workspace root as scheduling rule conflicts with every resource rule, so it locks
		// the whole workspace.
		return Util.getWorkspace().getRoot();
	}
	
	public void setEditData(Object theConfigObject) { 
		// A ConfigHolder always replaces the current one. A plain config object is wrapped only
		// when there is no holder yet, so later plain objects are ignored.
		if (theConfigObject instanceof ConfigHolder) {
			configHolder = (ConfigHolder) theConfigObject;
		} else if (configHolder == null) {
			configHolder = new ConfigHolder();
			configHolder.setConfig(theConfigObject);
		}
	}
	
	public boolean isEditor() {
		return isEditor;
	}
	
	public void setIsEditor(boolean theValue) {
		isEditor = theValue;
	}
	
	public Object getConfig(Class configClass) { 
		Object configObj = configHolder != null ? configHolder.getConfig() : null;
		// Null when there is no holder, no config, no class, or the config is not an instance of
		// configClass.
		configObj = configObj != null && configClass != null &&
		configClass.isAssignableFrom( configObj.getClass() ) ? configObj : null;
		return configObj;
	}
	
	public ConfigHolder getConfigHolder() {
		return configHolder;
	}
	
	public abstract IJavaProject getJavaProject();
	
	public abstract JSFConfig getConfig();

}
