/*
 * Declares what a pluggable group of controls for a managed property's value must offer: building
 * its widgets under a parent with the given field listener and adapters, being switched on and
 * off, reacting to dialog-field events, reporting an IStatus, and reading from and writing into a
 * ManagedProperty.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.IListAdapter;
import com.privavik.eclipse.core.portability.wizard.IStringButtonAdapter;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

interface IManagePropertyValueControls {

    IStatus validate();
    
    void createControls(Composite parent, IDialogFieldListener dialogFieldListener, IStringButtonAdapter browseAdapter,
            IListAdapter listAdapter);

    void activate();

    void inactivate();

    void fieldChanged(DialogField field);

    void customButtonPressed(DialogField field, int index);

    void listSelectionChanged(DialogField field);

    void fieldDoubleClicked(DialogField field);

    void fillProperty(ManagedProperty property);

    void initialize(ManagedProperty type);

}
