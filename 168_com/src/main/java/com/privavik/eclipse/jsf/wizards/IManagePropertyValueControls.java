package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * A handler for one way of entering a managed property's value, letting a page swap between
 * handlers. createControls builds the handler's widgets under the given composite and wires the
 * page's listeners to them. activate and inactivate mark switches between handlers. The field,
 * button, list and double-click callbacks forward events from those controls. initialize loads an
 * existing property into the controls, fillProperty writes the entered data back, and validate
 * reports the result as an IStatus.
 */
interface IManagePropertyValueControls
{
    /**
     * Validates the controls data.
     *
     * @return
     *         The validation result
     */
    IStatus validate();

    /**
     * Creates the controls for this handler under the specified
     * <code>composite</code>.
     *
     * @param composite
     *            The parent composite
     * @param fieldListener
     *            The <code>IDialogFieldListener</code> for fields
     * @param buttonListener
     *            The <code>IStringButtonAdapter</code> for buttons
     * @param listListener
     *            The <code>IListAdapter</code> for lists
     */
    void createControls( Composite composite, IDialogFieldListener fieldListener,
                                                        IStringButtonAdapter buttonListener, IListAdapter listListener );

    /**
     * Called when this handler is activated.
     */
    void activate();

    /**
     * Called when this handler is inactivated.
     */
    void inactivate();

    /**
     * Called when the specified field's data changes.
     *
     * @param field
     *            The dialog field whose data has changed
     *
     */
    void fieldChanged( DialogField field );

    /**
     * Called when a button of the specified field is pressed.
     *
     * @param field
     *            The dialog field whose button is pressed
     * @param index
     *            the button index
     */
    void customButtonPressed( DialogField field, int index );

    /**
     * Called when list selection is changed for the specified field.
     *
     * @param field
     *            The dialog field whose selection is changed.
     */
    void listSelectionChanged( DialogField field );

    /**
     * Called when a any list item of the specified field is double clicked.
     *
     * @param field
     *            The dialog field having double-clicked list item.
     */
    void fieldDoubleClicked( DialogField field );

    /**
     * Fills the property with data entered in the controls.
     *
     * @param property
     *            The property to be filled
     */
    void fillProperty( ManagedProperty property );

    /**
     * Initializes the controls with the specified property data.
     *
     * @param property
     *            The property data
     */
    void initialize( ManagedProperty property );
}
