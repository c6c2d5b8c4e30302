/*
 * Builds the main wizard page for creating or editing a JSF validator. It holds fields for the id
 * and a class selector tied to javax.faces.validator.Validator. Tabs list attributes, properties
 * and a description, and two checkboxes drive code generation. childValidate requires the id and
 * class. When the getter/setter option is on, it also checks the named type in the Java project.
 * completeCodegeneration adds fields for the listed properties to that type. initializeAsEditor
 * copies a Validator into the widgets, fillElement writes them back by appending lists, and
 * resetElement empties both lists so refilling does not duplicate entries.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.facesmodel.Attribute;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.Property;
import com.privavik.eclipse.jsf.facesmodel.Validator;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

/**
 * This is main wizard page for validator
 */
public final class NewValidatorWizardPage extends WizardPageWithCodegenSupport {
	private ListDialogField attributes;
	private MultilineTextDialogField description;
	/**
	 * Checkbox whose state decides whether class generation is offered; it is read by
	 * canGenerateClassFor.
	 */
	private SelectionButtonDialogField generateJava;
	/**
	 * Checkbox that turns on property getter/setter generation. It is checked in childValidate and
	 * completeCodegeneration and passed to the properties tab.
	 */
	private SelectionButtonDialogField generatePropertyGettersSetters;
	private ListDialogField properties;
	private StringButtonDialogField validatorClass;
	private StringDialogField validatorId;
	/**
	 * Static, shared by all pages of this class: it holds the javax.faces.validator.Validator
	 * class after the first createFields call.
	 */
	static Class cachedClass;

	public NewValidatorWizardPage() {
		super("NewValidatorWizardPage", IWizardStrings.PAGE_TITLE_VALIDATOR,
				IWizardStrings.PAGE_DESC_VALIDATOR, new Validator());
	}

	public NewValidatorWizardPage(final Validator theValidator) {
		super("NewValidatorWizardPage",
				IWizardStrings.PAGE_TITLE_EDITOR_VALIDATOR,
				IWizardStrings.PAGE_DESC_EDITOR_VALIDATOR, theValidator);
	}

	/**
	 * if checked, that we should generate class
	 */
	protected boolean canGenerateClassFor(final StringButtonDialogField theField) {
		// The same checkbox answers for any field passed in.
		return generateJava.isSelected();
	}

	/**
	 * validates the inputs
	 */
	protected IStatus childValidate() {
		// Slots 0 and 1 hold the required-field checks and slot 2 the getter/setter check. All
		// three are filled before getMostSevere reads them.
		final IStatus status[] = new IStatus[3];
		status[0] = JSFPageUtil.testRequiredField(validatorId,
				IWizardStrings.FIELD_VALIDATOR_ID);
		status[1] = JSFPageUtil.testRequiredField(validatorClass,
				IWizardStrings.FIELD_VALIDATOR_CLASS);
		// The type lookup is tried only when the class name passed its required check and
		// getter/setter generation is on. Otherwise slot 2 is OK.
		if (status[1].getSeverity() == IStatus.OK
				&& generatePropertyGettersSetters.isSelected()) {
			try {
				status[2] = JSFPageUtil
						.testGettersSettersCanBeAdded(getJavaProject().findType(
								validatorClass.getText().trim()));
			} catch (JavaModelException e) {
				// A lookup failure becomes an error status shown on the page and is also logged.
				status[2] = new StatusInfo(IStatus.ERROR, e
						.getLocalizedMessage());
				JSFCore.getDefault().log(e);
			}
		} else {
			status[2] = OK_STATUS;
		}
		return StatusUtil.getMostSevere(status);
	}

	protected Collection completeCodegeneration(
			final IProgressMonitor theProgressMonitor) throws CoreException {
		if (generatePropertyGettersSetters.isSelected()) {
			// createFields is called whenever the option is on, even with an empty property list.
			// The changed type is returned only when at least one property exists; otherwise an
			// empty set is returned.
			final IType clazz = findType(validatorClass.getText().trim());
			final List props = properties.getElements();
			JSFPageUtil.createFields(clazz, props);
			if (props.size() > 0) {
				return Collections.singleton(clazz);
			} else {
				return Collections.EMPTY_SET;
			}
		} else {
			return Collections.EMPTY_SET;
		}
	}

	protected void createFields(final Composite theParent) {
		validatorId = JSFPageUtil.createTextField(theParent,
				IWizardStrings.PROPERTY_VALIDATOR_ID, getAdapter());
		Class validatorBaseClass = cachedClass;
		if (validatorBaseClass == null) {
			try {
				validatorBaseClass = Class.forName("javax.faces.validator.Validator");
			} catch (ClassNotFoundException nex) {
				throw new NoClassDefFoundError(nex.getMessage());
			}
			cachedClass = validatorBaseClass;
		}
		validatorClass = createClassSelection(theParent,
				IWizardStrings.PROPERTY_VALIDATOR_CLASS, validatorBaseClass);
		// The tab folder spans three grid columns and fills both directions.
		final TabFolder tabFolder = new TabFolder(theParent, SWT.NONE);
		final GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		tabFolder.setLayoutData(gd);
		// Created before createTabs because initPropertiesTab receives this checkbox. It registers
		// the page adapter so toggling it triggers validation.
		generatePropertyGettersSetters = new SelectionButtonDialogField(
				SWT.CHECK);
		generatePropertyGettersSetters.setDialogFieldListener(getAdapter());
		createTabs(tabFolder);
		// Created after the tabs, so it is placed below the tab folder in the parent layout.
		generateJava = JSFPageUtil.createCheckbox(theParent, getAdapter(),
				IWizardStrings.BUTTON_GENERATE_JAVA);
	}

	/**
	 * creates tab entries for folder
	 * 
	 * @param theFolder
	 */
	private void createTabs(final TabFolder theFolder) {
		attributes = JSFPageUtil.initAttributesTab(this, theFolder);
		properties = JSFPageUtil.initPropertiesTab(this, theFolder,
				generatePropertyGettersSetters);
		description = JSFPageUtil.initDescriptionTab(theFolder, getAdapter());
	}

	protected void fieldControlPressed(final DialogField theField) {
	}

	/**
	 * Class and id are trimmed. The description is stored exactly as typed.
	 */
	protected void fillElement(final Object theElement) {
		final Validator validator = (Validator) theElement;
		validator.setValidatorClass(validatorClass.getText().trim());
		validator.setValidatorId(validatorId.getText().trim());
		{
			final List list = attributes.getElements();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Attribute attr = (Attribute) iter.next();
				validator.addAttribute(attr);
			}
		}
		{
			final List list = properties.getElements();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Property prop = (Property) iter.next();
				validator.addProperty(prop);
			}
		}
		String desc = description.getText();
		ModelUtil.updateFirstDescription(validator, desc);
	}

	/**
	 * Null class and id are shown as empty strings, and the first description, if present, is
	 * passed through Util.trimString.
	 */
	protected void initializeAsEditor() {
		final Validator validator = (Validator) getElement();
		validatorClass.setText(JSFPageUtil.emptyIfNull(validator
				.getValidatorClass()));
		validatorId.setText(JSFPageUtil.emptyIfNull(validator.getValidatorId()));
		attributes.setElements(JSFPageUtil.iteratorToList(validator
				.getAttributes()));
		properties.setElements(JSFPageUtil.iteratorToList(validator
				.getProperties()));
		description.setText(ModelUtil.hasDescriptions(validator) ? Util
				.trimString(ModelUtil.getFirstDescription(validator)) : "");
	}

	/**
	 * Both lists are cleared because fillElement appends attributes and properties rather than
	 * replacing them.
	 */
	protected void resetElement(final Object theElement) {
		final Validator validator = (Validator) theElement;
		JSFPageUtil.clearIterator(validator.getProperties());
		JSFPageUtil.clearIterator(validator.getAttributes());
	}
}
