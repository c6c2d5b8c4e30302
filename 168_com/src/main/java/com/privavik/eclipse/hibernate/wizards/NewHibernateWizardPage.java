/*
 * Abstract base page that holds a HibernateProject and routes dialog-field events back to itself
 * through a TypeFieldsAdapter, since it is the adapter's ITypeAdapterEventReceiver. It provides a
 * class chooser and a package chooser, both scoped to the project's Java project. It also
 * validates a superclass name and a project name into IStatus values and joins name segments into
 * a dotted type name. updateStatus turns an ERROR status into an incomplete page and writes the
 * status line only while the page is visible, unless forced; setStatusUpdateDisabled suppresses
 * both.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import com.privavik.eclipse.core.util.FileResourceUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

public abstract class NewHibernateWizardPage extends WizardPage implements ITypeAdapterEventReceiver {
  /**
   * Default superclass text suggestion
   */
  public final static String DEFAULT_SUPERTYPE_TEXT = Messages.NewHibernateWizardPage_text_default;

  public static final IStatus OK_STATUS = new StatusInfo();
  /**
   * Error severity with an empty message, for callers that need a failing status without text.
   */
  public static final IStatus ERROR_STATUS = new StatusInfo(IStatus.ERROR, ""); //$NON-NLS-1$

  private HibernateProject hibernateProject;
  private TypeFieldsAdapter adapter;
  
  /**
   * While true, both updateStatus overloads return at once, leaving page completeness and the
   * status line unchanged.
   */
  private boolean isStatusUpdateDisabled;
  /**
   * Kept current by setVisible and read by updateStatus to decide whether the status line is
   * written.
   */
  private boolean pageVisible;
  
  /**
   * Creates a new hibernate options page
   * 
   * @param name
   *          of the extension page
   */
  public NewHibernateWizardPage(String name, HibernateProject theHibProject) {
    super(name);
    
    setHibernateProject(theHibProject);
    
    // The adapter gets this page as receiver, so field events registered with it reach the page's
    // ITypeAdapterEventReceiver methods.
    adapter = new TypeFieldsAdapter(this);
  }

  public HibernateProject getHibernateProject() {
    return hibernateProject;
  }

  public void setHibernateProject(HibernateProject theHibernateProject) {
    this.hibernateProject = theHibernateProject;
  }

  public IProject getProject() {
    return getHibernateProject().getProject();
  }

  public IJavaProject getJavaProject() {
    return Util.getJavaProject(getProject());
  }

  public TypeFieldsAdapter getAdapter() {
    return adapter;
  }

  protected void createSeparator(Composite composite, int nColumns) {
    new Separator(SWT.SEPARATOR | SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1));
  }

  protected int getMaxFieldWidth() {
    return convertWidthInCharsToPixels(60);
  }

  protected int getMaxFieldWidth(int chars) {
    return convertWidthInCharsToPixels(chars);
  }

  /*
   * Opens a selection dialog that allows to select a super type.
   */
  protected IType chooseType() {
    return chooseType(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title,
        NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message);
  }

  /**
   * The dialog searches classes only, in the project's Java project, with multiple selection off.
   * It returns null on cancel, on an empty result, or on a JavaModelException. It also returns
   * null when there is no Java project, after showing an error dialog.
   */
  protected IType chooseType(String title, String dialogMsg) {
    IJavaProject javaPrj = Util.getJavaProject(getProject());
    
    if( javaPrj == null ){
      // The error dialog is opened with a null parent shell.
      MessageDialog.openError(null, Messages.NewHibernateWizardPage_dialog_error_title_system_error, Messages.NewHibernateWizardPage_dialog_error_message_search_failed);
      return null;
    }
    
    IJavaElement[] elements = new IJavaElement[] { javaPrj };
    IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
    SelectionDialog dialog = null;
    try {
      dialog = JavaUI.createTypeDialog(getShell(), getWizard().getContainer(), scope,
          IJavaElementSearchConstants.CONSIDER_CLASSES, false);
      
      dialog.setTitle(title);
      dialog.setMessage(dialogMsg);
      
      if (dialog.open() == Window.OK) {
        Object[] results = dialog.getResult();
        if (results != null && results.length > 0) {
          return (IType) results[0];
        }
      }
      
      return null;
    } catch (JavaModelException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Offers the packages of the first source root only. With no root, or when reading its children
   * fails (logged), the dialog gets an empty list and shows its empty-list message.
   */
  protected IPackageFragment choosePackage() {
    IPackageFragmentRoot froot = getPackageFragmentRoot();
    IJavaElement[] packages = null;
    try {
      if (froot != null) {
        packages = froot.getChildren();
      }
    } catch (JavaModelException e) {
      JavaPlugin.log(e);
    }
    if (packages == null) {
      packages = new IJavaElement[0];
    }

    ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(),
        new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT));
    // Filtering in the dialog is case-sensitive.
    dialog.setIgnoreCase(false);
    dialog.setTitle(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_title);
    dialog.setMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_description);
    dialog.setEmptyListMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_empty);
    dialog.setElements(packages);

    if (dialog.open() == Window.OK) {
      return (IPackageFragment) dialog.getFirstResult();
    }
    return null;
  }

  /**
   * Walks the build-path roots in order and takes the first K_SOURCE root. It returns null when
   * there is no Java project, no source root, or a JavaModelException, which is logged.
   */
  private IPackageFragmentRoot getPackageFragmentRoot() {
    IPackageFragmentRoot root = null;

    try {
      IJavaProject javaPrj = Util.getJavaProject(getProject());

      if(javaPrj == null)
        return null;
      
      IPackageFragmentRoot[] roots = javaPrj.getPackageFragmentRoots();
      for (int i = 0; i < roots.length; i++) {
        if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
          root = roots[i];
          // this will get the first source root in the build path
          break;
        }
      }
    } catch (JavaModelException jmE) {
      HibernateCore.getDefault().log(jmE);
    }

    return root;
  }

  protected void updateStatus(IStatus status) {
    if (isStatusUpdateDisabled()) {
      return;
    }
    // Only ERROR severity makes the page incomplete; an OK, INFO or WARNING status keeps it
    // complete.
    boolean pageComplete = !status.matches(IStatus.ERROR);
    
    setPageComplete(pageComplete);
    if (pageVisible)
      StatusUtil.applyToStatusLine(this, status);
  }

  public boolean isStatusUpdateDisabled() {
    return isStatusUpdateDisabled;
  }

  public void setStatusUpdateDisabled(boolean statusUpdateDisabled) {
    isStatusUpdateDisabled = statusUpdateDisabled;
  }

  protected void updateStatus(IStatus status, boolean forceStatusUpdate) {
    if (isStatusUpdateDisabled()) {
      return;
    }
    boolean pageComplete = !status.matches(IStatus.ERROR);
    
    setPageComplete(pageComplete);
    // A true forceStatusUpdate writes the status line even while the page is hidden.
    if (pageVisible || forceStatusUpdate)
      StatusUtil.applyToStatusLine(this, status);
  }

  public void setVisible(boolean visible) {
    super.setVisible(visible);
    this.pageVisible = visible;
  }

  /**
   * An empty name or DEFAULT_SUPERTYPE_TEXT gives OK. An invalid Java type name gives an error and
   * stops. A discouraged name sets a warning and continues to the existence check. If the class
   * does not exist, setError replaces that warning with ERROR severity, so updateStatus would mark
   * the page incomplete. Any exception, such as a null name failing at length(), returns the
   * status built so far.
   */
  protected IStatus superTypeNameChanged(String typeName) {
    StatusInfo status = new StatusInfo();

    try {
      if (typeName.length() == 0) {
        return status;
      }

      if (DEFAULT_SUPERTYPE_TEXT.equals(typeName)) {
        return status;
      }

      IStatus val = JavaConventions.validateJavaTypeName(typeName);
      if (val.getSeverity() == IStatus.ERROR) {
        status.setError(NewWizardMessages.NewTypeWizardPage_error_InvalidSuperClassName);
        return status;
      } else if (val.getSeverity() == IStatus.WARNING) {
        status.setWarning(Util.format(Messages.NewHibernateWizardPage_dialog_warning_type_name_discouraged, val
            .getMessage()));
      }
      boolean exists = FileResourceUtils.classExist(getJavaProject(), typeName);
      if (!exists) {
        status.setError("Warning: Superclass does not exist."); //$NON-NLS-1$
      }
    } catch (Exception e) {
      // ignore
    }
    return status;
  }

  /**
   * A null or empty name gives an error and leaves newPrj null. Otherwise the project is looked up
   * by name, and an exception during lookup also leaves it null.
   */
  protected IStatus projectChanged(String theProjectName) {
    StatusInfo status = new StatusInfo();
    IProject newPrj = null;

    try {
      if (Util.isNullOrEmpty(theProjectName)) {
        status.setError(Messages.NewHibernateWizardPage_dialog_error_no_project_selected);
      } else {
        newPrj = Util.getProject(theProjectName);
      }
    } catch (Exception e) {
      // ignore
    }

    // Runs on the error path too, so a blank name unbinds the project and later getProject calls
    // return null.
    getHibernateProject().setProject(newPrj);

    return status;
  }

  /**
   * Elements must be Strings. Each is trimmed and blank ones are skipped. Every segment that still
   * has list elements after it is lowercased, has '/' turned into '.' and gets a trailing dot.
   * Example: ["Com/Acme", " ", "Order"] gives "com.acme.Order". Because hasNext looks at the raw
   * list, ["com", " "] gives "com.".
   */
  protected String makeFullTypeName(List theList) {
    StringBuffer buf = new StringBuffer();

    Iterator iter = theList.iterator();
    while (iter.hasNext()) {
      String segment = (String) iter.next();
      segment = segment.trim();
      if (segment.length() == 0)
        continue;

      if (iter.hasNext()) {
        segment = segment.toLowerCase();
        segment = segment.replace('/', '.');
        if (!segment.endsWith("."))
          segment += ".";
      }

      buf.append(segment);
    }

    return buf.toString();
  }
  
  /**
   * Closes the container's shell first, then disposes the wizard.
   */
  protected void closeWizard(){
    getWizard().getContainer().getShell().close();
    getWizard().dispose(); //it will release all its controls  
  }
}
