/*
 * Wizard page that collects the attributes of a JSF messages tag and turns them into XML
 * attributes. The base page calls createComponentSpecificControls, which adds a layout combo and
 * four check boxes to the composite, registers each with the adapter from getAdapter, and then
 * sets their starting values through initDefaults. Later, appendSpecificAttributeValues passes
 * each dialog field, its attribute name and the caller's buffer to JSFWizardUtil.appendAttribute.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CreateMessagesWizardPage extends ComponentPropertiesWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.CreateMessagesWizardPage_description; 
	private final static String PAGE_NAME = "CreateJSFMessageList"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreateMessagesWizardPage_title; 

	private SelectionButtonDialogField showDetail;
	private SelectionButtonDialogField showSummary;
	private SelectionButtonDialogField tooltip;
	private SelectionButtonDialogField globalOnly;	
	private ComboDialogField layout;
	private StringDialogField errorClass;
	private StringDialogField errorStyle;
	private StringDialogField fatalClass;
	private StringDialogField fatalStyle;
	private StringDialogField infoClass;
	private StringDialogField infoStyle;
	private StringDialogField warnClass;
	private StringDialogField warnStyle;

	/**
	 * Creates wizard page for the 'messages' JSF component.
	 */
	public CreateMessagesWizardPage() {
		// The page name, the localized title and description, and the "wizard.messages" string all
		// go to ComponentPropertiesWizardPage; no controls exist until
		// createComponentSpecificControls runs.
		super(
			PAGE_NAME,
			PAGE_TITLE,
			PAGE_DESCRIPTION,
			"wizard.messages"); //$NON-NLS-1$
	}

	/**
	 * Builds a titled group that spans three columns of its parent grid and lays out its own
	 * children in three columns of unequal width; FILL_BOTH lets it grow in both directions.
	 */
	private static Group createGroup(Composite composite, String text) {
		Group group = new Group(composite, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		group.setLayoutData(data);
		GridLayout groupLayout = new GridLayout(3,false);
		group.setLayout(groupLayout);
		group.setText(text);
		return group;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#createComponentSpecificControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void createComponentSpecificControls(Composite composite) {
		// Controls are added in this order, so the layout combo comes before the check boxes;
		// every control is registered with the same adapter object from getAdapter.
		layout = JSFWizardUtil.createCombo(composite, Messages.CreateMessagesWizardPage_combo_layout, true, getAdapter()); 
		showDetail = JSFWizardUtil.createCheckBox(composite, Messages.CreateMessagesWizardPage_check_details, getAdapter()); 
		showSummary = JSFWizardUtil.createCheckBox(composite, Messages.CreateMessagesWizardPage_check_summary, getAdapter()); 
		tooltip = JSFWizardUtil.createCheckBox(composite, Messages.CreateMessagesWizardPage_check_as_tooltip, getAdapter()); 
		globalOnly = JSFWizardUtil.createCheckBox(composite, Messages.CreateMessagesWizardPage_check_only_global, getAdapter()); 
		
		// Must run after the fields above are assigned, because initDefaults dereferences
		// showSummary and layout and would throw NullPointerException if called earlier.
		initDefaults();
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#hasConverterProperty()
	 */
	protected boolean hasConverterProperty() {
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#hasValueProperty()
	 */
	protected boolean hasValueProperty() {
		return false;
	}

	/**
	 * Sets the starting state: the summary box is checked, and the layout combo offers list and
	 * table with index 0, list, selected.
	 */
	private void initDefaults() {
		showSummary.setSelection(true);
		layout.setItems(new String[] {"list","table"});
		layout.selectItem(0);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#appendSpecificAttributeValues(java.lang.StringBuffer)
	 */
	protected void appendSpecificAttributeValues(StringBuffer xml) {
		// Attributes are appended in a fixed order, so the generated tag lists showDetail,
		// showSummary and layout first, then the class and style fields, and tooltip and
		// globalOnly last.
		JSFWizardUtil.appendAttribute(xml, showDetail, "showDetail"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, showSummary, "showSummary"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, layout, "layout"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, errorClass, "errorClass"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, errorStyle, "errorStyle"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, fatalClass, "fatalClass"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, fatalStyle, "fatalStyle"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, infoClass, "infoClass"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, infoStyle, "infoStyle"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, warnClass, "warnClass"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, warnStyle, "warnStyle"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, tooltip, "tooltip");
		JSFWizardUtil.appendAttribute(xml, globalOnly, "globalOnly");
		
	}
}
