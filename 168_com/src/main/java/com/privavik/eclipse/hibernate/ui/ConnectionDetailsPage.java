/*
 * Abstract base for the detail pages of the connection section in the Hibernate configuration
 * editor. It keeps the owning form page, the configuration passed in through setFormInput, and a
 * stale flag. Both refresh and selection changes are routed to the subclass's update method. It
 * also offers a dialog helper that lets the user pick a class from the project's type hierarchy
 * below a named interface.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;

public abstract class ConnectionDetailsPage implements IDetailsPage {

    protected HibernateConfigFormPage _page;
    protected IHibernateConfiguration _config;
    /**
     * Set by subclasses once their controls exist; DataSourceDetailsPage.update returns early
     * while this is false.
     */
    protected boolean _controlCreated;
    protected boolean _stale;

    public ConnectionDetailsPage(HibernateConfigFormPage page) {
        _page = page;
    }

    public void initialize(IManagedForm form) {
    }

    public void commit(boolean onSave) {
    }

    public void cancelEdit() {
    }

    /**
     * The input must be an IHibernateConfiguration, since any other non-null type fails the cast;
     * returning true reports that the input was accepted.
     */
    public boolean setFormInput(Object input) {
        _config = (IHibernateConfiguration) input;
        return true;
    }

    public void setFocus() {
    }

    public void refresh() {
        update();
    }

    protected abstract void update();

    public void selectionChanged(IFormPart part, ISelection selection) {
        update();
    }

    public void dispose() {
    }

    public boolean isDirty() {
        return false;
    }

    public boolean isStale() {
        return _stale;
    }

    public void markStale(boolean stale) {
        _stale = stale;
    }

    private IJavaProject getJavaProject() {
        return Util.getJavaProject(_page.getProject());
    }

    /**
     * Opens the JDT type dialog limited to the hierarchy of parentInterface, which is looked up by
     * fully qualified name in the project's Java model. Returns the first chosen type, or null on
     * cancel, on an empty result or on JavaModelException.
     */
    protected IType selectImplementationClass(Composite parent, String parentInterface, String title, String message) {
        try {
            SelectionDialog dialog = JavaUI
                    .createTypeDialog(parent.getShell(), new ProgressMonitorDialog(parent.getShell()), SearchEngine
                            .createHierarchyScope(getJavaProject().findType(parentInterface)),
                            IJavaElementSearchConstants.CONSIDER_CLASSES, false, "*");

            dialog.setTitle(title);
            dialog.setMessage(message);
            if (dialog.open() == Dialog.CANCEL) {
                return null;
            }
            Object[] types = dialog.getResult();
            if (types == null || types.length == 0) {
                return null;
            }
            return (IType) types[0];
        } catch (JavaModelException e) {
            e.printStackTrace();
        }
        return null;
    }

}
