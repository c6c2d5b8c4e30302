package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Base class for New wizards. It is used for creating e.g. classes, web
 * modules, applets.
 */
public abstract class NewCoreWizard extends NewElementWizard {

  /**
   * Called before the container is set to a dialog. Override this method to
   * insert the necessary wizard pages. If not used default implementation calls
   * preAddPages method: do not invoke getContainer while inside this method as
   * the container is not known yet.
   */
  @Override
  public void addPages() {
	// Subclasses add their pages in preAddPages. getContainer is not usable yet.
	preAddPages();
  }

  protected void preAddPages() {
    //nothing to do be filled by implementation
  }

  /**
   * Called on dialog cancel click. Override this method to add custom behavior
   * when user cancels Wizard dialog.
   * 
   * @return false if user click should be handled to finish normally
   */
  public boolean performCancel() {
	// By default cancel is always accepted.
	return true;
  }

  /**
   * Returns the ImageDescriptor for the given image name. The default
   * implementation returns null.
   * 
   * @param imageName
   *          name of the image inside the plugin image path.
   */
  protected ImageDescriptor getImageDescriptor(String imageName) {
    return null;
  }

  /**
   * Returns internal IWizardContainer as a WizardDialog instance type.
   * 
   * @return exact sub class of the current container object if possible
   */
  public WizardDialog getWizardDialog() {
	WizardDialog result = null;
	// The result is null whenever the container is not a WizardDialog, including before a
	// container is set.
	IWizardContainer container = getContainer();
	if (container instanceof WizardDialog) {
	  result = (WizardDialog) container;
	}
	return result;
  }

  /*
   * (non-Javadoc) Method declared on IWizard. */
  @Override
  public boolean canFinish() {
	return super.canFinish();
  }

  /**
   * Returns any extra rules that need to be synchronized during page close
   * processing in order to ensure mutual exclusion. Subclasses should override
   * / reimplement this method as required to return their scheduling rule.
   * Clients must not call this method directly.
   */
  protected ISchedulingRule getSchedulingRule() {
	// By default the whole workspace root is locked while pages close.
	return Util.getWorkspace().getRoot();
  }
  
  protected boolean canRunForked() {
	  // By default operations are not forked, so they run on the calling UI thread.
	  return false;
  }


	/** The wizards of this kind create no Java element. */
	public org.eclipse.jdt.core.IJavaElement getCreatedElement() {
		return null;
	}
}
