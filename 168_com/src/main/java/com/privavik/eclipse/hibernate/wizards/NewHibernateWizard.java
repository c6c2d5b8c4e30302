/*
 * Base for wizards that work on a HibernateProject inside the Eclipse workbench. The constructor
 * stores the project and disables its load policy, and performCancel enables it again. addPages
 * calls preAddPages, which binds the project to the selected resource's Java project when no
 * project is set yet. If the wizard received no selection, that step first rebuilds one from the
 * current workbench selection, calling init again with validation off. Subclasses get a dialog
 * accessor, an empty finishPage hook, non-forked running and the workspace root as scheduling
 * rule.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;

public abstract class NewHibernateWizard extends NewCoreWizard {
  /**
   * Shared with subclasses; getProject and getJavaProject dereference it, so both need a non-null
   * project.
   */
  protected HibernateProject hibernateProject;
  protected IWorkbench _workbench;

  /**
   * The new HibernateProject has no resource bound; initProjectIfNeeded may bind one when pages
   * are added.
   */
  public NewHibernateWizard() {
    this(new HibernateProject());
  }

  public NewHibernateWizard(HibernateProject theProject) {
    setHibernateProject(theProject);
  }

  public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
    init(workbench, currentSelection, true);
  }

  /**
   * When validate is false, only the base init and the workbench field run. initProjectIfNeeded
   * uses this to rebuild the selection without repeating the isLicenseValid call.
   */
  public void init(IWorkbench workbench, IStructuredSelection currentSelection, boolean validate) {
    super.init(workbench, currentSelection);
    _workbench = workbench;
    if (validate)
      isLicenseValid(true);
  }

  protected boolean isLicenseValid(boolean shouldShowDialog) {
    return vU.A__111164asdfae2342fa(shouldShowDialog);
  }

  /**
   * Does nothing when a project is already bound, so a project supplied by the caller is never
   * replaced by the selection.
   */
  protected void initProjectIfNeeded(HibernateProject theProject){
    if(theProject.hasProject())
      return;

    // getSelection is null when the wizard was created without init, for example when it is opened
    // programmatically.
    if(getSelection() == null){
      ISelection select = Util.getCurrentSelection();
      if (select instanceof IStructuredSelection)
        init(Util.getActiveWorkbench(), (IStructuredSelection) select, false);
    }

    IResource resource = Util.extractSelection(getSelection());
    if(resource != null){
      IProject prj = resource.getProject();
      // Only Java projects are bound; for any other project, or no selected resource, theProject
      // stays unbound.
      if (JavaMetaUtils.isJavaIProject(prj))
        theProject.setProject(resource.getProject());
    }
  }

  /**
   * The load policy stays disabled while the wizard holds the project; performCancel is where it
   * is enabled again.
   */
  public void setHibernateProject(HibernateProject theProject) {
    this.hibernateProject = theProject;
    if (theProject != null) {
      theProject.disableLoadPolicy();
    }
  }

  public HibernateProject getHibernateProject() {
    return hibernateProject;
  }

  public IProject getProject() {
    return getHibernateProject().getProject();
  }

  public IJavaProject getJavaProject() {
    return Util.getJavaProject(getProject());
  }

  public IWorkbench getWorkbench() {
    return _workbench;
  }

  public void addPages() {
    preAddPages();
  }

  protected void preAddPages() {
    initProjectIfNeeded(getHibernateProject());
  }

  /**
   * Returns true, so the cancel is never vetoed; a null project is skipped.
   */
  public boolean performCancel() {
    if (getHibernateProject() != null) {
      getHibernateProject().enableLoadPolicy();
    }
    return true;
  }

  /**
   * Returns the image descriptor with the given relative path.
   */
  protected ImageDescriptor getImageDescriptor(String name) {
    return HibernateCore.getDefault().getImageDescriptor(name);
  }

  /**
   * Returns Wizard Dialog that hosts this wizard
   * 
   * @return dialog or null (if not applicable for example)
   */
  public WizardDialog getWizardDialog() {
    // Stays null when the container is not a WizardDialog, or before the wizard has a container.
    WizardDialog result = null;
    IWizardContainer container = getContainer();
    if (container instanceof WizardDialog) {
      result = (WizardDialog) container;
    }
    return result;
  }

  public boolean canFinish() {
    return super.canFinish();
  }

  protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
  }

  /**
   * Together with getSchedulingRule, this describes how the finish work runs: in the UI thread,
   * locking the whole workspace root.
   */
  protected boolean canRunForked() {
    return false;
  }

  protected ISchedulingRule getSchedulingRule() {
    return Util.getWorkspace().getRoot();
  }
  
  
}
