/*
 * Shows one required path field with a browse button for picking a resource under the web
 * project's web root. A browse press opens a tree dialog over the web root, preselects the current
 * path when it resolves, and writes the choice back as an absolute path relative to that root.
 * Every field change and every browse revalidates, so the wizard's buttons follow whether the path
 * is filled. The project comes from the owning JSF wizard's Java project.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Wizard page for defining navigation starting or ending points.
 */

public class NewNavigationNodeWizardPage extends JSFWizardPage {
    private StringButtonDialogField path;
    
    protected NewNavigationNodeWizardPage() {
        super("AddNavigationNode", IWizardStrings.PAGE_TITLE_NAVIGATION_NODE, IWizardStrings.PAGE_DESC_NAVIGATION_NODE);
    }
    
    public void createControl(Composite theParent) {
        super.createControl(theParent);
        
        Composite pathChooser = new Composite(theParent, SWT.NULL);
        // The path editor with its browse button is laid out in this three-column grid.
        pathChooser.setLayout(new GridLayout(3, false));
        path = JSFPageUtil.createEditorWithBrowseButton(pathChooser, IWizardStrings.PROPERTY_PATH, getAdapter(), getAdapter(), convertWidthInCharsToPixels(60));
        completeControl(pathChooser);
    }
    
    protected void initializeAsEditor() {
        // No editing support.
    }
    
    protected void updateEditData() {
        // no common properties
    }
    
    protected void dialogFieldControlPressed(DialogField field) {
        if (field == path) {
            IWebProject webProject = getWebProject();
            
            if (webProject != null) {
                // The web root path is resolved inside the project, and the result is used as the
                // container that the dialog browses.
                IContainer container = (IContainer) webProject.getProject().findMember(webProject.getWebRootPath());
                ElementTreeSelectionDialog	dlg = new ElementTreeSelectionDialog(this.getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
                
                dlg.setInput(container);
                // Only one resource can be chosen, so getFirstResult below is the whole selection.
                dlg.setAllowMultiple(false);
                
                String selectedPath = getPath();
                
                if (!Util.isNullOrEmpty(selectedPath)) {
                    // makeRelative drops a leading slash, so "/pages/a.jsp" resolves inside the
                    // container as pages/a.jsp.
                    IPath initialPath = new Path(selectedPath).makeRelative();
                    IResource initialSelection = container.findMember(initialPath);
                    
                    if (initialSelection != null) {
                        dlg.setInitialSelection(initialSelection);
                    }
                }
                
                if (dlg.open() == Window.OK) {
                    IResource	selected = (IResource) dlg.getFirstResult();
                    
                    IPath	selectedPath2 = selected.getProjectRelativePath();
                    // With web root WebContent and selection WebContent/pages/a.jsp, one segment
                    // is removed, and makeAbsolute then gives /pages/a.jsp.
                    selectedPath2 = selectedPath2.removeFirstSegments(container.getProjectRelativePath().segmentCount());
                    selectedPath2 = selectedPath2.makeAbsolute();
                    
                    path.setText(selectedPath2.toString());
                }
                
                // Runs after a cancel as well, so the status always matches the field's current
                // text.
                updateStatus(validate());
            }
        }
    }
    
    /**
     * Returns null when the wizard has no Java project; the browse action then does nothing.
     */
    private IWebProject getWebProject() {
        IJavaProject	javaProject = getJSFWizard().getJavaProject();
        
        if (javaProject != null) {
            return J2EECore.getDefault().getWebProject(javaProject.getProject());
        }
        
        return null;
    }
    
    protected void dialogFieldChanged(DialogField theField) {
        // get updated status
        IStatus status = validate();
        // update buttons state
        updateStatus(status);
    }
    
    /**
     * The page is complete only when the path field is filled.
     */
    protected IStatus validate() {
        return JSFPageUtil.testRequiredField(path, IWizardStrings.FIELD_PATH);
    }
    
    // getter methods
    public String getPath() { return path.getText(); }
}
