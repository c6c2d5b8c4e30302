/*
 * Wizard page that edits a lifecycle's list of phase listener class names. Names are added through
 * a type chooser, and childValidate checks that every name resolves in the Java project to a
 * concrete class extending javax.faces.event.PhaseListener. The Lifecycle model is filled from the
 * list by fillElement, cleared by resetElement and read back by initializeAsEditor in edit mode.
 * The list is the only state the page keeps itself.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.facesmodel.Lifecycle;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for creating or editing the lifecycle.
 * 
 */
public final class NewLifecycleWizardPage
        extends WizardPageWithCodegenSupport {
    
    private ListDialogField listeners;
    
    /**
     * Constructor for NewLifecycleWizardPage
     */
    public NewLifecycleWizardPage() {
        // In create mode the page edits a new, empty Lifecycle.
        super("CreateLifecycleWizardPage", //$NON-NLS-1$
                IWizardStrings.PAGE_TITLE_LIFECYCLE, 
                IWizardStrings.PAGE_DESC_LIFECYCLE,
                new Lifecycle());
     }

    public NewLifecycleWizardPage(Lifecycle lifecycle) {
        super("CreateLifecycleWizardPage", //$NON-NLS-1$
                IWizardStrings.PAGE_TITLE_EDITOR_LIFECYCLE,
                IWizardStrings.PAGE_DESC_EDITOR_LIFECYCLE, 
                lifecycle);
     }

    /**
     * No field on this page offers class generation.
     */
    protected boolean canGenerateClassFor(StringButtonDialogField field) {
        return false;
    }
    
    protected void updateEnablement(boolean hasProject) {
        // Only the Add button (index 0) depends on having a project, and the superclass handles
        // the rest of the enablement.
        listeners.enableButton(0, hasProject);
        super.updateEnablement(hasProject);
    }

    /**
     * An empty list is valid. Otherwise each name gets one status, an error when the type is not
     * found or the concrete-subclass check result, and the most severe of these is returned.
     */
    protected IStatus childValidate() {
        try {
            List elements = listeners.getElements();
            if (elements == null || elements.size() == 0)
                return OK_STATUS;
            IStatus[] status = new IStatus[elements.size()];
            IJavaProject javaProject = getJavaProject();
            // Resolves PhaseListener by its name in the project's classpath, and the Class lookup
            // needs that class to be loadable here.
            IType superType = javaProject.findType(phaseListenerClass().getName());
            int j = 0;
            for (Iterator i = elements.iterator(); i.hasNext();) {
                String typeName = (String) i.next();
                IType type = getJavaProject().findType(typeName);
                if (type == null) {
                    status[j++] = new StatusInfo(IStatus.ERROR,
                            JSFPageUtil.format(IWizardStrings.ERROR_DOES_NOT_EXIST, 
                                    typeName));
                } else {
                    status[j++] = JSFPageUtil.testConcreteClassExtending(type, superType);
                }
            }
            return StatusUtil.getMostSevere(status);
        } catch (JavaModelException e) {
            // A Java model failure is logged and reported as an error status instead of being
            // thrown.
            JSFCore.getDefault().log("Failed to validate the phase listener classes", e); //$NON-NLS-1$
            return new StatusInfo(IStatus.ERROR, e.getLocalizedMessage());
        }
    }   

    protected void createFields(Composite composite) {
        // Button 0 is Add and button 1 is Remove. Remove is handled by the list field, while Add
        // reaches dialogFieldCustomButtonPressed.
        listeners = new ListDialogField(getAdapter(),
            new String[] { IWizardStrings.BUTTON_ADD, IWizardStrings.BUTTON_REMOVE },
            new StringLabelProvider());
        listeners.setLabelText(IWizardStrings.PROPERTY_PHASE_LISTENERS);
        listeners.setRemoveButtonIndex(1);
        // Spreads the list field over 3 grid columns of the composite.
        listeners.doFillIntoGrid(composite, 3);
        listeners.setDialogFieldListener(getAdapter());
    }

    private static final class StringLabelProvider extends LabelProvider {

        public String getText(Object element) {
            return (String) element;
        }
    }

    
    protected void fieldControlPressed(DialogField theField) {
    }

    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        if (field == listeners) {
            // Opens a type chooser. Cancelling, or choosing a type whose fully qualified name is
            // already listed, changes nothing.
            IType type = JSFWizardUtil.chooseType(getJSFWizard(),IWizardStrings.CHOOSE_PHASE_LISTENER, IWizardStrings.CHOOSE_PHASE_LISTENER);
            // skip listeners that are already in the list
            if (type == null || listeners.getElements().indexOf(type.getFullyQualifiedName()) != -1)
                return;
            listeners.addElement(type.getFullyQualifiedName());
            revalidateDialog();
        }
    }

    /**
     * Appends every listed name to the lifecycle in list order.
     */
    protected void fillElement(Object el) {
        Lifecycle lifecycle = (Lifecycle) el;
        List phaseListeners = listeners.getElements();
        for (Iterator i = phaseListeners.iterator(); i.hasNext();) {
            String type = (String) i.next();
            lifecycle.addPhaseListener(type);
        }
    }
    protected void initializeAsEditor() {
        // Copies the lifecycle's current phase listeners into the list so they can be edited.
        listeners.setElements(
                JSFPageUtil.iteratorToList(
                        ((Lifecycle) this.getElement()).getPhaseListeners()));
    }

    protected void resetElement(Object el) {
        Lifecycle lifecycle = (Lifecycle) el;
        // Clears the lifecycle's phase listeners through their iterator.
        JSFPageUtil.clearIterator(lifecycle.getPhaseListeners());
    }
    static Class phaseListenerClass;

    private static Class phaseListenerClass() {
        // Loads PhaseListener on first use and caches it, and turns a missing class into
        // NoClassDefFoundError.
        if (phaseListenerClass == null) {
            try {
                phaseListenerClass = Class.forName("javax.faces.event.PhaseListener");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        return phaseListenerClass;
    }
}
