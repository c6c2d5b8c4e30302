/*
 * Classpath container page that shows, in a checked list, the MyEclipse containers missing from
 * the project's current entries. initialize fills the list. Check changes reach
 * doDialogFieldChanged through the adapter, which also checks the Spring Core container whenever
 * something else is checked and then recomputes the page status. A double-click toggles the check
 * of a single selected row and clears the row selection. getNewContainers turns the checked
 * containers into classpath entries, and getSelection returns the first of them.
 */
package com.privavik.eclipse.springframework.classpath;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainer;
import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.ui.wizard.dialogfield.SingleSelectCheckedListDialogField;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.CPUserLibraryElement;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension2;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Classpath container page that lets the user pick MyEclipse libraries
 * that are not yet on the classpath. Whenever a library is checked, the
 * Spring Core library is checked as well.
 *
 */

public class SpringCoreLibraryWizardPage extends NewElementWizardPage
implements IClasspathContainerPage, IClasspathContainerPageExtension,
IClasspathContainerPageExtension2 {

  /**
   * Checked list of MEClasspathContainer items; the checked items form the page's result.
   */
  private SingleSelectCheckedListDialogField fLibrarySelector;

  private CPUserLibraryElement fEditResult;
  private Set fUsedPaths;

  private boolean fIsEditMode;
  private IJavaProject fProject;

  public SpringCoreLibraryWizardPage() {
    super("MELibraryWizardPage"); //$NON-NLS-1$
    setTitle(Messages.SpringCoreLibraryWizardPage_wizardPage_Add_MyEclipse_Librarues);
    setImageDescriptor(JavaPluginImages.DESC_WIZBAN_ADD_LIBRARY);
    updateDescription(null);
    fUsedPaths= new HashSet();
    fProject= ClasspathUtil.getPlaceholderProject();

    LibraryListAdapter adapter= new LibraryListAdapter();
    // An empty label array gives the list no custom buttons.
    String[] buttonLabels= new String[] {};

    fLibrarySelector= new SingleSelectCheckedListDialogField(adapter, buttonLabels, new LibaryLabelProvider());
    // The adapter serves as both list adapter and field listener, so double-clicks reach
    // doDoubleClicked and check changes reach doDialogFieldChanged.
    fLibrarySelector.setDialogFieldListener(adapter);
    fLibrarySelector.setLabelText("Selected MyEclipse Library:");


    fEditResult= null;

    // Validating an empty list yields an error status, so the page starts incomplete until a
    // library is checked.
    updateStatus(validateSetting(Collections.EMPTY_LIST));
  }


  /**
   * Sets the fixed page description; the given entry is not used.
   */
  private void updateDescription(IClasspathEntry containerEntry) {
    setDescription(Messages.SpringCoreLibraryWizardPage_wizard_description_Select_a_MyEclipse_Library_to_add_to_classpath);
  }


  private void doDialogFieldChanged(DialogField field) {
    if (field == fLibrarySelector) {
      List selected= fLibrarySelector.getCheckedElements();
      // nothing checked: show the error status
      if (selected.isEmpty()) {
        // Unchecking the last library puts the page back in error status.
        updateStatus(validateSetting(selected));
        return;
      }
      // Matched against the string form of each container's path.
      String SPRING_CORE_CPE_ID = "melibrary.com.privavik.eclipse.springframework.MYECLIPSE_SPRING12_CORE";
      boolean springCoreFound = false;
      // Example: checking one other container gives a one-item list with no match, so the block
      // below also checks Spring Core and two containers result.
      for (int i = 0; i < selected.size(); i++) {
        MEClasspathContainer curr= (MEClasspathContainer) selected.get(i);
        if (!springCoreFound && SPRING_CORE_CPE_ID.equals(curr.getPath().toString())) {
          springCoreFound = true;
          break;
        }
      }
      // make sure Spring Core is checked along with the other libraries
      if (!springCoreFound) {
        // Searches every listed container, not just the checked ones; because initialize lists
        // only missing containers, Spring Core already on the classpath is not found and nothing
        // extra is checked.
        List elements = fLibrarySelector.getElements();
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
          MEClasspathContainer curr = (MEClasspathContainer) iter.next();
          if (SPRING_CORE_CPE_ID.equals(curr.getPath().toString())) {
            fLibrarySelector.setChecked(curr, true);
            break;
          }
        }
      }
      updateStatus(validateSetting(selected));
      return;
    }
  }


  /**
   * Zero checked gives an error, more than one in edit mode gives an error, and any other count
   * gives an OK status.
   */
  private IStatus validateSetting(List selected) {    
    int nSelected= selected.size();
    if (nSelected == 0) {
      return new StatusInfo(IStatus.ERROR, "Selection 0 msg");
    }
    if (fIsEditMode && nSelected > 1) {
      return new StatusInfo(IStatus.ERROR, "Selection only 1 msg");
    }
    return new StatusInfo();
  }


  private void doDoubleClicked(ListDialogField field) {
    List list= fLibrarySelector.getSelectedElements();
    // Toggles only when exactly one row is selected; in edit mode a checked row is never
    // unchecked.
    if (list.size() == 1) {
      Object elem= list.get(0);
      boolean state= fLibrarySelector.isChecked(elem);
      if (!state || !fIsEditMode) { // don't allow de-selection in edit mode
        fLibrarySelector.setChecked(elem, !state);
      }
    }
    // Runs whether or not a toggle happened.
    clearSelection();
  }

  // -------- IDialogPage --------------    

  /*
   * @see IDialogPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    Composite composite= new Composite(parent, SWT.NONE);
    LayoutUtil.doDefaultLayout(composite, new DialogField[] { fLibrarySelector }, true);
    LayoutUtil.setHorizontalGrabbing(fLibrarySelector.getListControl(null));

    Dialog.applyDialogFont(composite);

    setControl(composite);
  }

  // -------- IClasspathContainerPage-------- 

  /**
   * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#finish()
   */
  public boolean finish() {
    // The page has nothing to commit here; its result is read through getNewContainers.
    return true; // no case for cancelling
  }

  /**
   * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPage#getSelection()
   */
  public IClasspathEntry getSelection() {
    IClasspathEntry[] containers = getNewContainers();
    // Null when nothing is checked; otherwise only the first checked container is returned.
    return Util.isNullOrEmpty(containers) ? null : containers[0];
  }

  /**
   * @see org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension#getNewContainers()
   */
  public IClasspathEntry[] getNewContainers() {
    List selected= fLibrarySelector.getCheckedElements();
    // Entries follow the order returned by getCheckedElements.
    IClasspathEntry[] res= new IClasspathEntry[selected.size()];
    for (int i= 0; i < res.length; i++) {
      MEClasspathContainer curr= (MEClasspathContainer) selected.get(i);
      res[i]= curr.asIClasspathEntry();
    }
    return res;
  }
  
  // -------- IClasspathContainerPageExtension ---------------

  /**
   * @see IClasspathContainerPageExtension#setSelection(IClasspathEntry)
   */
  public void setSelection(IClasspathEntry containerEntry) {
  }
  
  /**
   * @see IClasspathContainerPageExtension2#initialize(IJavaProject, IClasspathEntry[])
   */
  public void initialize(IJavaProject project, IClasspathEntry[] currentEntries) {
    // Containers already present in currentEntries are left out of the list.
    MEClasspathContainer[] listElements = MEClasspathContainerManager.getMissingMEClasspathContainers(currentEntries);
    fLibrarySelector.setElements(Arrays.asList(listElements));
  }

  /**
   * Clears the selection in the library list, guarding against re-entry.
   */
  protected void clearSelection() {
    try {
      // The flag keeps a nested call made while selectElements runs from starting another clear.
      if (!clearingSelection) {
        // An anonymous ISelection whose isEmpty is true, so selectElements selects no rows.
        ISelection emtpySelection= new ISelection() {
          public boolean isEmpty() {
            return true;
          }            
        };
        clearingSelection= true;
        fLibrarySelector.selectElements(emtpySelection);
      }
    } finally { 
      clearingSelection= false;
    }
  }
  
  /**
   * Set true just before selectElements is called from clearSelection and reset by its finally
   * block.
   */
  private boolean clearingSelection;

  private class LibraryListAdapter implements IListAdapter, IDialogFieldListener {
    public void customButtonPressed(ListDialogField field, int index) {
    }

    /**
     * Selection changes need no handling; check changes arrive through dialogFieldChanged instead.
     */
    public void selectionChanged(ListDialogField field) {}

    public void doubleClicked(ListDialogField field) {
      doDoubleClicked(field);
    }

    public void dialogFieldChanged(DialogField field) {
      doDialogFieldChanged(field);
    }
  }
  
  private class LibaryLabelProvider implements ILabelProvider {

    public Image getImage(Object theElement) {
      
      // Rows are shown without icons.
      return null;
    }

    /**
     * The label is the container's description; any element that is not a container gets null
     * text.
     */
    public String getText(Object theElement) {
      String result = null;
      if (theElement instanceof MEClasspathContainer) {
        MEClasspathContainer element = (MEClasspathContainer) theElement;
        result = element.getDescription();
      }
      return result;
    }

    public void addListener(ILabelProviderListener theListener) {
      
    }

    public void dispose() {
      
    }

    public boolean isLabelProperty(Object theElement, String theProperty) {
      // No property change requires a label update.
      return false;
    }

    public void removeListener(ILabelProviderListener theListener) {
      
    }
    
  }
}
