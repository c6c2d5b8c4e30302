/*
 * Base class for the first page of each JSF control wizard. createControl builds a three-column
 * grid holding the optional common fields (value, rendered, converter, style class), switched on
 * or off by overridable hooks, with subclass controls placed between them. Each field change runs
 * validate again and shows the result. On finish the wizard calls appendAttributeValues, which
 * writes the common attributes and then the subclass-specific ones into the tag being built.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class ComponentPropertiesWizardPage extends NewCoreWizardPage {
	
	/**
	 * Standard JSF converter ids offered as items in the converter combo.
	 */
	private static final String[] CONVERTERS = new String[] {
		"javax.faces.DateTime", //$NON-NLS-1$
		"javax.faces.Number", //$NON-NLS-1$
		"javax.faces.Boolean", //$NON-NLS-1$
		"javax.faces.Byte", //$NON-NLS-1$
		"javax.faces.Character", //$NON-NLS-1$
		"javax.faces.Double", //$NON-NLS-1$
		"javax.faces.Float", //$NON-NLS-1$
		"javax.faces.Integer", //$NON-NLS-1$
		"javax.faces.Long", //$NON-NLS-1$
		"javax.faces.Short", //$NON-NLS-1$
		"javax.faces.BigDecimal", //$NON-NLS-1$
		"javax.faces.BigInteger", //$NON-NLS-1$
	};
	
	private static String[] getDefaultConverters() {
		return CONVERTERS;
	}

	private ComboDialogField converter;

	private SelectionButtonDialogField rendered;

	private StringDialogField style;

	protected StringDialogField value;
	
	/**
	 * Kept so AddJsfControlWizard can give the parameters page the same image; null when no image
	 * name was passed.
	 */
	private final ImageDescriptor imageDescriptor;
	
	public ComponentPropertiesWizardPage(String name, String title, String description, String imageName) {
		super(name);
		setTitle(title);
		setDescription(description);
		if (!Util.isNullOrEmpty(imageName)) {
			imageDescriptor = WebDesignerImages.getDescriptor(imageName);
			setImageDescriptor(imageDescriptor);
		} else {
			imageDescriptor = null;
		}
	}

	/**
	 * Writes value, converter, styleClass and rendered in that order, then the subclass
	 * attributes. A field whose has or shouldShow hook returned false was never created and is
	 * still null here.
	 */
	public final void appendAttributeValues(StringBuffer xml) {
		
		JSFWizardUtil.appendAttribute(xml, value, "value"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute( xml, converter, "converter" ); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute( xml, style, "styleClass" ); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute( xml, rendered, "rendered" ); //$NON-NLS-1$
		
		appendSpecificAttributeValues(xml);
	}
	
	protected abstract void appendSpecificAttributeValues( StringBuffer xml );

	/**
	 * This is a hook for subclasses so they can add their own controls
	 * to the page
	 * 
	 * @param parent
	 */
	protected void childCreateBottomGroupControls(Composite parent) {
		
	}

	/**
	 * This is a hook for subclasses so they can add their own controls
	 * to the page
	 * 
	 * @param parent
	 */
	protected abstract void createComponentSpecificControls(Composite parent);
	
	/**
	 * The order matters: the value field comes first, then the subclass controls, the common
	 * fields, the bottom hook and initializeDefaults. The page is validated once, only after
	 * setControl, so Finish reflects the defaults before any edit.
	 */
	public final void createControl(final Composite parent) {
		initializeDialogUnits(parent);
		Composite composite= new Composite(parent, SWT.NONE);		
		composite.setLayout(new GridLayout( 3, false) );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		if( hasValueProperty() ) {
			value = createValueField(composite);
		}
		createComponentSpecificControls(composite);
		if ( shouldShowDefaultRendered() ) {
			addRenderedField(composite);
		}
		if( hasConverterProperty() ) {
			// The separator spans all three grid columns.
			createSeparator(composite, 3);
			converter = JSFWizardUtil.createCombo( composite, Messages.ComponentPropertiesWizardPage_label_converter_id, false, getAdapter() );
			converter.setItems(getDefaultConverters());
		}
		if( hasStyleClass() ) {
			style = JSFWizardUtil.createTextField( composite, "Style class:", getAdapter() ); //$NON-NLS-1$
		}
		childCreateBottomGroupControls(composite);
		initializeDefaults();
		setControl( composite );
		IStatus status = validate();
		setPageComplete( status.isOK() );
	}

	protected StringDialogField createValueField(Composite composite) {
		return JSFWizardUtil.createTextField( composite, getValuePropertyLabel(), getAdapter() );
	}

	protected void addRenderedField (Composite composite) {
		rendered = JSFWizardUtil.createCheckBox( composite, Messages.ComponentPropertiesWizardPage_label_rendered, getAdapter() );
		// Checked by default, so rendered stays on unless the user clears it.
		rendered.setSelection(true);
	}
	
	/**
	 * Every field change runs validate and shows its status; subclasses change validation by
	 * overriding validate, not this final method.
	 */
	protected final void dialogFieldChanged(DialogField field) {
		updateStatus(validate());
	}

	protected void dialogFieldControlPressed(DialogField field) {
	}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	/**
	 * Empty by default; any entries must be Strings because AddJsfControlWizard casts each nested
	 * element.
	 */
	public Collection getNestedElements() {
		return Collections.EMPTY_SET;
	}

	/**
	 * Null when the page is not hosted by an AddJsfControlWizard.
	 */
	protected final IWebProject getProject() {
		IWizard w = getWizard();
		if (w instanceof AddJsfControlWizard) {
			return ((AddJsfControlWizard) w).getProject();
		}
		return null;
	}

	protected boolean hasConverterProperty() {
		return true;
	}

	protected boolean hasStyleClass() {
		return true;
	}

	protected boolean hasValueProperty() {
		return true;
	}
	
	protected String getValuePropertyLabel() {
		return Messages.ComponentPropertiesWizardPage_label_value;
	}

	protected void initializeDefaults() {
	}

	/**
	 * The default accepts any input, so the page starts out complete.
	 */
	protected IStatus validate() {
		return OK_STATUS;
	}

	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}

	protected boolean shouldShowDefaultRendered() {
		return true;
	}
	
	

}
