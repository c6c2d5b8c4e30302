package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;

import java.text.MessageFormat;

import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of a form bean (NewFormCreationWizard, and the first page of NewActionAndFormCreationWizard): on its
 * Config tab the name, whether it is a dynamic form (DynaActionForm), its type (a new class or an existing one) and
 * the validate/reset stubs a new class gets; its properties (Add, Edit, Remove) and the JSP page made for it on their
 * own tabs.
 */
public class NewFormMultipageWizardPage extends NewEasyStrutsWizardPage {

	protected static final String PAGE_NAME = "form"; //$NON-NLS-1$

	static final String DYNA_ACTION_FORM = "org.apache.struts.action.DynaActionForm"; //$NON-NLS-1$

	protected FormBeanConfig formBeanConfig;

	/** Whether the page is the form page of the action-and-form wizard. */
	protected boolean withAction;

	protected StringDialogField name = new StringDialogField();

	/** 0 an ActionForm class, 1 a dynamic form. */
	protected SelectionButtonDialogFieldGroup formKind;

	/** For a class: 0 a new class, 1 an existing one. */
	protected SelectionButtonDialogFieldGroup newOrExistingType;

	protected StringButtonDialogField type = new StringButtonDialogField(adapter);

	/** The method stubs of a new class: validate, reset (HttpServletRequest), validate, reset (ServletRequest). */
	protected SelectionButtonDialogFieldGroup stubs;

	protected ListDialogField properties = new ListDialogField(adapter, new String[] { Messages.StrutsPlugin_common_button_add,
			Messages.NewActionMultipageWizardPage_common_text_edit, Messages.button_remove }, new LabelProvider() {
				public String getText(Object element) {
					FormPropertyConfig property = (FormPropertyConfig) element;
					return property.getName() + " : " + property.getType(); //$NON-NLS-1$
				}
			});

	/** Whether a JSP page with the form is made. */
	protected SelectionButtonDialogField newJspSelection = new SelectionButtonDialogField(SWT.CHECK);

	/** The path of the new JSP page in the web root (/form/login.jsp). */
	protected StringDialogField newJspPath = new StringDialogField();

	protected IStatus nameStatus = new StatusInfo();
	protected IStatus typeStatus = new StatusInfo();
	protected IStatus jspStatus = new StatusInfo();

	public NewFormMultipageWizardPage(boolean isWithAction) {
		super(PAGE_NAME);
		withAction = isWithAction;
		name.setDialogFieldListener(adapter);
		name.setLabelText(Messages.common_label_name);
		formKind = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] { "ActionForm", "DynaActionForm" }, 2); //$NON-NLS-1$ //$NON-NLS-2$
		formKind.setDialogFieldListener(adapter);
		formKind.setLabelText("Form:"); //$NON-NLS-1$
		formKind.setSelection(0, true);
		newOrExistingType = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] { "Create new class", "Use existing class" }, 2); //$NON-NLS-1$ //$NON-NLS-2$
		newOrExistingType.setDialogFieldListener(adapter);
		newOrExistingType.setLabelText(""); //$NON-NLS-1$
		newOrExistingType.setSelection(0, true);
		type.setDialogFieldListener(adapter);
		type.setLabelText(Messages.common_label_type);
		type.setButtonLabel(Messages.common_button_browse);
		stubs = new SelectionButtonDialogFieldGroup(SWT.CHECK, new String[] { "validate(HttpServletRequest)", //$NON-NLS-1$
				"reset(HttpServletRequest)", "validate(ServletRequest)", "reset(ServletRequest)" }, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stubs.setDialogFieldListener(adapter);
		stubs.setLabelText("Method stubs:"); //$NON-NLS-1$
		stubs.setSelection(0, true);
		stubs.setSelection(1, true);
		properties.setDialogFieldListener(adapter);
		properties.setRemoveButtonIndex(2);
		properties.setLabelText("Properties:"); //$NON-NLS-1$
		newJspSelection.setDialogFieldListener(adapter);
		newJspSelection.setLabelText("Create JSP form"); //$NON-NLS-1$
		newJspSelection.setSelection(isWithAction);
		newJspPath.setDialogFieldListener(adapter);
		newJspPath.setLabelText(Messages.common_label_path);
	}

	/** The page of the edited form bean. */
	public NewFormMultipageWizardPage(FormBeanConfig theFormBeanConfig) {
		this(false);
		formBeanConfig = theFormBeanConfig;
		newJspSelection.setSelection(false);
	}

	public boolean isEditor() {
		return formBeanConfig != null;
	}

	public boolean isDynamicFormBeanSelected() {
		return formKind.isSelected(1);
	}

	public void init(IStructuredSelection selection) {
	}

	public void createControl(Composite parent) {
		String strutsVersion = Integer.toString(getStrutsVersion());
		setTitle(MessageFormat.format("Struts 1.{0} Form Declaration", strutsVersion)); //$NON-NLS-1$
		setDescription(MessageFormat.format("{0} a form bean of Struts 1.{1}", //$NON-NLS-1$
				isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit : Messages.NewActionMultipageWizardPage_common_text_create,
				strutsVersion));
		initializeDialogUnits(parent);
		int nColumns = 4;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(nColumns, false));
		createProjectModuleNameControls(composite, nColumns);
		if (isEditor()) {
			projectModuleName.setEnabled(false);
			projectModuleName.getChangeControl(null).setVisible(false);
		}
		CTabFolder folder = tabFolder(composite, nColumns);

		Composite config = tab(folder, "Config", nColumns); //$NON-NLS-1$
		name.doFillIntoGrid(config, nColumns - 1);
		DialogField.createEmptySpace(config);
		LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());
		formKind.doFillIntoGrid(config, nColumns);
		newOrExistingType.doFillIntoGrid(config, nColumns);
		type.doFillIntoGrid(config, nColumns);
		createSeparator(config, nColumns);
		stubs.doFillIntoGrid(config, nColumns);

		properties.doFillIntoGrid(tab(folder, "Properties", nColumns), nColumns); //$NON-NLS-1$

		Composite jsp = tab(folder, "JSP", nColumns); //$NON-NLS-1$
		newJspSelection.doFillIntoGrid(jsp, nColumns);
		newJspPath.doFillIntoGrid(jsp, nColumns - 1);
		DialogField.createEmptySpace(jsp);
		folder.setSelection(0);
		setControl(composite);

		if (isEditor())
			initFromFormBeanConfig(formBeanConfig);
		enableTypeFields();
		name.setFocus();
		setPageComplete(false);
	}

	protected void initFromFormBeanConfig(FormBeanConfig config) {
		name.setTextWithoutUpdate(Util.trimString(config.getName()));
		boolean dynamic = config.findFormPropertyConfigs().length > 0 || DYNA_ACTION_FORM.equals(config.getType());
		formKind.setSelection(0, !dynamic);
		formKind.setSelection(1, dynamic);
		newOrExistingType.setSelection(0, false);
		newOrExistingType.setSelection(1, true);
		type.setTextWithoutUpdate(Util.trimString(config.getType()));
		for (Object property : config.findFormPropertyConfigs())
			properties.addElement(property);
	}

	private void enableTypeFields() {
		boolean newClass = newOrExistingType.isSelected(0) && !isDynamicFormBeanSelected();
		newOrExistingType.setEnabled(!isDynamicFormBeanSelected() && !isEditor());
		stubs.setEnabled(newClass);
		newJspPath.setEnabled(newJspSelection.isSelected());
	}

	protected void typePageDialogFieldChanged(DialogField field) {
		if (field == formKind && isDynamicFormBeanSelected() && type.getText().trim().length() == 0)
			type.setTextWithoutUpdate(DYNA_ACTION_FORM);
		if (field == formKind || field == newOrExistingType || field == newJspSelection)
			enableTypeFields();
		projectModuleNameStatus = projectModuleNameChanged();
		nameStatus = nameChanged(name);
		typeStatus = typeNameChanged(type, newOrExistingType.isSelected(1) && !isDynamicFormBeanSelected());
		StatusInfo status = new StatusInfo();
		if (newJspSelection.isSelected() && !newJspPath.getText().trim().endsWith(".jsp")) //$NON-NLS-1$
			status.setError("The path of the new JSP page ends with .jsp"); //$NON-NLS-1$
		jspStatus = status;
		updateStatus(new IStatus[] { projectModuleNameStatus, nameStatus, typeStatus, jspStatus });
	}

	protected void typePageChangeControlPressed(DialogField field) {
		if (field == projectModuleName)
			chooseStrutsModuleRef(getStrutsVersion());
		if (field == type) {
			IType chosen = chooseType();
			if (chosen != null)
				type.setText(chosen.getFullyQualifiedName());
		}
	}

	protected void typePageCustomButtonPressed(DialogField field, int index) {
		editConfigList(properties, index, new FormPropertyConfig());
	}

	protected void listAdapterSelectionChanged(DialogField field) {
		properties.enableButton(1, properties.getSelectedElements().size() == 1);
	}
}
