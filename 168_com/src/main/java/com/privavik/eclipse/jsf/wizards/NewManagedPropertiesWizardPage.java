/*
 * Lets the user enter a managed property's name, kind (simple, map or list), class and
 * description, and checks them before the next page edits the value. Picking a kind updates
 * currentType and tells the following NewManagedPropertyValueWizardPage which value controls to
 * show, so the next page must be of that type. Validation combines a Java-identifier check on the
 * name, a kind-specific class check against the Map and List types found at field creation, and a
 * case-insensitive uniqueness check against existingProperties. fillElement writes name, class and
 * description back into the ManagedProperty; the value itself is filled by the next page.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NewManagedPropertiesWizardPage extends WizardPageWithCodegenSupport {
	/**
	 * Put into the class field when the user picks the list kind while the field is empty.
	 */
	private static final String DEFAULT_LIST_CLASS = java.util.ArrayList.class
			.getName();
	private static final String DEFAULT_MAP_CLASS = java.util.HashMap.class
			.getName();

	private static final String PAGE_DESC = Messages.NewManagedPropertiesWizardPage_description_new_mode;

	private static final String PAGE_DESC_EDITOR = Messages.NewManagedPropertiesWizardPage_description_edit_mode;

	private static final String PAGE_NAME = "EditManagedBeanPropertiesWizardPage"; //$NON-NLS-1$

	private static final String PAGE_TITLE = Messages.NewManagedPropertiesWizardPage_title_new_mode;

	private static final String PAGE_TITLE_EDITOR = Messages.NewManagedPropertiesWizardPage_title_edit_mode;

	/**
	 * The three kind constants double as radio-button indexes in valueKind and as indexes into the
	 * value page's controls array, whose order is simple, map, list.
	 */
	private static final int PROPERTY_KIND_LIST = 2;

	private static final int PROPERTY_KIND_MAP = 1;

	private static final int PROPERTY_KIND_SIMPLE = 0;

	private StringDialogField beanName;

	/**
	 * Starts as simple to match the radio button selected by default in createFields; changeClass
	 * compares against it so the value page is only switched on a real change.
	 */
	private int currentType = PROPERTY_KIND_SIMPLE;

	private MultilineTextDialogField description;

	/**
	 * Properties already defined on the bean, scanned by testUniquePropertyName; it is iterated,
	 * so it must not be null.
	 */
	private final Collection existingProperties;

	/**
	 * Resolved in createFields and stays null if the lookup throws; the class checks compare
	 * against it.
	 */
	private IType listType;

	private IType mapType;

	private StringButtonDialogField propertyClass;

	private SelectionButtonDialogFieldGroup valueKind;

	public NewManagedPropertiesWizardPage(Collection existingProperties) {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, new ManagedProperty());
		this.existingProperties = existingProperties;
	}

	public NewManagedPropertiesWizardPage(ManagedProperty mp,
			Collection existingProperties) {
		super(PAGE_NAME, PAGE_TITLE_EDITOR, PAGE_DESC_EDITOR, mp);
		this.existingProperties = existingProperties;
	}

	protected boolean canBeArrayOrPrimitive(DialogField theField) {
		return true;
	}

	protected boolean canGenerateClassFor(StringButtonDialogField theField) {
		return false;
	}

	protected void completeControl(Composite superComposite) {
		super.completeControl(superComposite);

		// In edit mode the fields are already filled from the element, so validating right away
		// shows any problem before the user changes anything.
		if (isEditor()) {
			revalidateDialog();
		}
	}

	private void changeClass(int kind) {
		// Avoids switching the value page's controls and revalidating it when the kind did not
		// actually change.
		if (kind == currentType) {
			return;
		}

		currentType = kind;
		((NewManagedPropertyValueWizardPage) getNextPage())
				.setPropertyKind(currentType);
	}

	protected boolean isConfigSelectable() {
		return false;
	}

	/**
	 * The uniqueness check runs only when both the name and the class checks report OK, so a class
	 * warning is returned as is. When editing, a name equal to the element's current name ignoring
	 * case skips the check: renaming "count" to "Count" passes even though "count" is in
	 * existingProperties.
	 */
	protected IStatus childValidate() {
		IStatus beanNameTest = JSFPageUtil.testJavaAttribute(beanName,
				IWizardStrings.FIELD_NAME);
		IStatus classTest = validateType();
		IStatus moreSevere = StatusUtil.getMoreSevere(beanNameTest, classTest);
		if (moreSevere.getSeverity() == IStatus.OK) {
			String bName = beanName.getText().trim();
			ManagedProperty element = (ManagedProperty) getElement();
			if (element == null
					|| !bName.equalsIgnoreCase(element.getPropertyName()))
				moreSevere = testUniquePropertyName(bName);
			else
				moreSevere = StatusInfo.OK_STATUS;
		}
		return moreSevere;
	}

	private IStatus validateType() {
		IStatus moreSevere;
		try {
			int selectedButton = getSelectedButton();
			// No radio button selected yields Integer.MIN_VALUE from getSelectedButton; that case
			// is treated as valid rather than hitting the default branch.
			if (selectedButton < 0)
				return OK_STATUS;
			switch (selectedButton) {
			case PROPERTY_KIND_LIST:
				moreSevere = validateListPropertyClass();
				break;

			case PROPERTY_KIND_MAP:
				moreSevere = validateMapPropertyClass();
				break;

			case PROPERTY_KIND_SIMPLE:
				moreSevere = validateSimplePropertyClass();
				break;

			default:
				throw new IllegalStateException("Invalid button: "
						+ selectedButton); //$NON-NLS-1$
			}
		} catch (JavaModelException jme) {
			JSFCore.getDefault().log(jme);
			moreSevere = new StatusInfo(IStatus.ERROR, jme
					.getLocalizedMessage());
		}

		return moreSevere;
	}

	private IStatus validateListPropertyClass() throws JavaModelException {
		IStatus moreSevere;
		String className = propertyClass.getText();
		// A class that cannot be found is accepted; only an empty field or a found class that is
		// not a concrete List implementation is reported.
		if (!Util.isNullOrEmpty(className)) {
			IType type = findType(className.trim());
			if (type != null) {
				moreSevere = JSFPageUtil.testConcreteClassExtending(type,
						listType);
			} else {
				moreSevere = OK_STATUS;
			}
		} else {
			moreSevere = JSFPageUtil.testRequiredField(propertyClass,
					IWizardStrings.FIELD_CLASS);
		}
		return moreSevere;
	}

	private IStatus validateMapPropertyClass() throws JavaModelException {
		IStatus moreSevere;
		String className = propertyClass.getText();
		if (!Util.isNullOrEmpty(className)) {
			IType type = findType(className.trim());
			if (type != null) {
				moreSevere = JSFPageUtil.testConcreteClassExtending(type,
						mapType);
			} else {
				moreSevere = OK_STATUS;
			}
		} else {
			moreSevere = JSFPageUtil.testRequiredField(propertyClass,
					IWizardStrings.FIELD_CLASS);
		}
		return moreSevere;
	}

	private IStatus validateSimplePropertyClass() throws JavaModelException {
		String className = propertyClass.getText();
		if (!Util.isNullOrEmpty(className)) {
			IType type = findType(className.trim());
			// For a simple property the class is optional; a found class that is a Map or List
			// only gets a warning, and Map is checked first, so a class implementing both warns as
			// a map.
			if (type == null) {
				return OK_STATUS;
			}
			ITypeHierarchy supertypeHierarchy = type
					.newSupertypeHierarchy(null);
			if (supertypeHierarchy.contains(mapType)) {
				return new StatusInfo(IStatus.WARNING,
						IWizardStrings.WARNING_MANAGED_PROPERTY_IS_MAP);
			}
			if (supertypeHierarchy.contains(listType)) {
				return new StatusInfo(IStatus.WARNING,
						IWizardStrings.WARNING_MANAGED_PROPERTY_IS_LIST);
			}
			return OK_STATUS;
		}
		return OK_STATUS;
	}

	public void completeProperty(ManagedProperty theManagedProperty) {
		setElement(theManagedProperty);
		updateEditData();
	}

	protected void createFields(Composite superComposite) {
		try {
			// Looked up before the fields exist because every class check uses these types; on
			// failure the exception is only logged.
			mapType = findType(Map.class.getName());
			listType = findType(List.class.getName());
		} catch (JavaModelException jme) {
			JSFCore.getDefault().log(jme);
		}

		beanName = JSFPageUtil.createTextField(superComposite,
				IWizardStrings.PROPERTY_NAME, getAdapter());
		beanName.setDialogFieldListener(getAdapter());

		valueKind = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				IWizardStrings.BUTTONS_PROPERTY_KINDS, 3);
		valueKind.setLabelText(IWizardStrings.PROPERTY_PROPERTY_KIND);
		valueKind.doFillIntoGrid(superComposite, 3);
		valueKind.setDialogFieldListener(getAdapter());

		// Selects simple (index 0) so the radio state agrees with the initial currentType.
		valueKind.setSelection(0, true);

		propertyClass = createClassSelection(superComposite,
				IWizardStrings.PROPERTY_CLASS, Object.class);

		description = new MultilineTextDialogField(getAdapter());
		description.setLabelText(IWizardStrings.PROPERTY_DESCRIPTION);
		description.doFillIntoGrid(superComposite, 2);
	}

	protected void dialogFieldCustomButtonPressed(DialogField theField,
			int theIndex) {
		// no buttons
	}

	protected void fieldControlPressed(DialogField theField) {
		// no buttons
	}

	protected void fillElement(Object el) {
		ManagedProperty mp = (ManagedProperty) el;
		mp.setPropertyName(beanName.getText().trim());

		String beanClass = propertyClass.getText().trim();
		// An empty class field clears the property class instead of storing an empty string.
		if (beanClass.length() > 0) {
			mp.setPropertyClass(beanClass);
		} else {
			mp.setPropertyClass(null);
		}

		String editedDescription = description.getText().trim();
		ModelUtil.updateFirstDescription(mp, editedDescription);
	}

	public String getPropertyClass() {
		return propertyClass.getText();
	}

	private int getSelectedButton() {
		// Scans the three kind buttons in index order and returns the first selected index.
		for (int i = 0; i < 3; i++) {
			if (valueKind.isSelected(i)) {
				return i;
			}
		}
		return Integer.MIN_VALUE;
	}

	protected void initializeAsEditor() {
		ManagedProperty mp = (ManagedProperty) getElement();
		beanName.setText(JSFPageUtil.emptyIfNull(mp.getPropertyName()));

		String propertyClassName = mp.getPropertyClass();
		propertyClass.setText(JSFPageUtil.emptyIfNull(propertyClassName));

		// initialize kind of value
		valueKind.setSelection(0, false);
		valueKind.setSelection(1, false);
		valueKind.setSelection(2, false);

		if (mp.getMapEntries() != null) {
			valueKind.setSelection(1, true);
			changeClass(PROPERTY_KIND_MAP);
		} else if (mp.getListEntries() != null) {
			valueKind.setSelection(2, true);
			changeClass(PROPERTY_KIND_LIST);
		} else {
			valueKind.setSelection(0, true);
			changeClass(PROPERTY_KIND_SIMPLE);
		}

		String propDescription = ModelUtil.getFirstDescription(mp);
		// An empty description leaves the field as created instead of writing an empty string.
		if (!Util.isNullOrEmpty(propDescription)) {
			description.setText(propDescription);
		}
	}

	protected void processFieldChange(DialogField theField) {

		if (theField == valueKind) {
			// user changed value kind (simple, list or map)
			if (getSelectedButton() >= 0) {
				refreshValueKind();
			}
		}
	}

	private void refreshValueKind() {
		int selButton = getSelectedButton();

		// Defaults are filled in only when the class field is empty, so a class the user typed is
		// kept. Choosing list on an empty field sets "java.util.ArrayList"; switching back to
		// simple leaves that value.
		if (Util.isNullOrEmpty(propertyClass.getText())) {

			switch (selButton) {
			case PROPERTY_KIND_LIST:
				propertyClass.setText(DEFAULT_LIST_CLASS);
				break;

			case PROPERTY_KIND_MAP:
				propertyClass.setText(DEFAULT_MAP_CLASS);
				break;
			}
		}

		// update value page

		changeClass(selButton);

	}

	private IStatus testUniquePropertyName(String propName) {
		Iterator iterator = existingProperties.iterator();
		while (iterator.hasNext()) {
			ManagedProperty existingProperty = (ManagedProperty) iterator
					.next();
			// Comparison ignores case, matching the check in childValidate, so "Count" collides
			// with an existing "count".
			if (existingProperty.getPropertyName()
					.equalsIgnoreCase(propName)) {
				return new StatusInfo(IStatus.ERROR,
						IWizardStrings.ERROR_PROPERTY_EXISTS);
			}
		}
		return StatusInfo.OK_STATUS;
	}
}
