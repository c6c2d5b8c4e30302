package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.dialogs.FormBeanSelectionDialog;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.text.MessageFormat;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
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
 * The page of an action mapping (NewActionCreationWizard, and the second page of NewActionAndFormCreationWizard,
 * whose form page gives the form bean): on its Config tab the path, what the action does (a type, a new class or an
 * existing one; or the path it forwards to or includes), its form bean with scope, input, attribute, validation and
 * parameter, and the execute methods a new class gets; its forwards and exception handlers on their own tabs.
 */
public class NewActionMultipageWizardPage extends NewEasyStrutsWizardPage {

	protected static final String PAGE_NAME = "action"; //$NON-NLS-1$

	protected ActionConfig actionConfig;

	/** Whether the page is the action page of the action-and-form wizard. */
	protected boolean withForm;

	protected StringDialogField path = new StringDialogField();

	/** What the action is: 0 a type, 1 a forward, 2 an include. */
	protected SelectionButtonDialogFieldGroup actionTyped;

	/** For a type: 0 a new class, 1 an existing one. */
	protected SelectionButtonDialogFieldGroup newOrExistingType;

	protected StringButtonDialogField type = new StringButtonDialogField(adapter);

	/** The path the action forwards to or includes. */
	protected StringButtonDialogField forwardOrInclude = new StringButtonDialogField(adapter);

	/** The form bean of the action. */
	protected StringButtonDialogField name = new StringButtonDialogField(adapter);

	protected ComboDialogField scope = new ComboDialogField(SWT.READ_ONLY);

	protected StringButtonDialogField input = new StringButtonDialogField(adapter);

	protected StringDialogField attribute = new StringDialogField();

	protected StringDialogField parameter = new StringDialogField();

	protected SelectionButtonDialogField validate = new SelectionButtonDialogField(SWT.CHECK);

	/** The execute (perform in Struts 1.0) methods of a new class: 0 HttpServletRequest's, 1 ServletRequest's. */
	protected SelectionButtonDialogFieldGroup methods;

	/** The form page's "new JSP" choice in the action-and-form wizard: the new page is the action's input. */
	protected SelectionButtonDialogField newJspSelection;

	protected ListDialogField forwards = configList();

	protected ListDialogField exceptions = configList();

	protected IStatus pathStatus = new StatusInfo();
	protected IStatus typeStatus = new StatusInfo();

	public NewActionMultipageWizardPage(boolean isWithForm) {
		super(PAGE_NAME);
		withForm = isWithForm;
		path.setDialogFieldListener(adapter);
		path.setLabelText(Messages.common_label_path);
		actionTyped = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] { Messages.common_label_type, "Forward", "Include" }, 3); //$NON-NLS-1$ //$NON-NLS-2$
		actionTyped.setDialogFieldListener(adapter);
		actionTyped.setLabelText("Action:"); //$NON-NLS-1$
		actionTyped.setSelection(0, true);
		newOrExistingType = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] { "Create new class", "Use existing class" }, 2); //$NON-NLS-1$ //$NON-NLS-2$
		newOrExistingType.setDialogFieldListener(adapter);
		newOrExistingType.setLabelText(""); //$NON-NLS-1$
		newOrExistingType.setSelection(0, true);
		type.setDialogFieldListener(adapter);
		type.setLabelText(Messages.common_label_type);
		type.setButtonLabel(Messages.common_button_browse);
		forwardOrInclude.setDialogFieldListener(adapter);
		forwardOrInclude.setLabelText(Messages.common_label_path);
		forwardOrInclude.setButtonLabel(Messages.common_button_browse);
		name.setDialogFieldListener(adapter);
		name.setLabelText("Form:"); //$NON-NLS-1$
		name.setButtonLabel(Messages.common_button_browse);
		scope.setDialogFieldListener(adapter);
		scope.setLabelText(Messages.label_action_scope);
		scope.setItems(new String[] { "request", "session" }); //$NON-NLS-1$ //$NON-NLS-2$
		scope.selectItem(0);
		input.setDialogFieldListener(adapter);
		input.setLabelText(Messages.label_JSP_input_type);
		input.setButtonLabel(Messages.common_button_browse);
		attribute.setDialogFieldListener(adapter);
		attribute.setLabelText("Attribute:"); //$NON-NLS-1$
		parameter.setDialogFieldListener(adapter);
		parameter.setLabelText("Parameter:"); //$NON-NLS-1$
		validate.setDialogFieldListener(adapter);
		validate.setLabelText("Validate form"); //$NON-NLS-1$
		validate.setSelection(true);
	}

	/** The page of the edited action. */
	public NewActionMultipageWizardPage(ActionConfig theActionConfig) {
		this(false);
		actionConfig = theActionConfig;
	}

	private ListDialogField configList() {
		ListDialogField list = new ListDialogField(adapter, new String[] { Messages.StrutsPlugin_common_button_add,
				Messages.NewActionMultipageWizardPage_common_text_edit, Messages.button_remove }, new LabelProvider() {
					public String getText(Object element) {
						if (element instanceof ForwardConfig)
							return ((ForwardConfig) element).getName() + " -> " + ((ForwardConfig) element).getPath(); //$NON-NLS-1$
						return ((ExceptionConfig) element).getKey() + ": " + ((ExceptionConfig) element).getType(); //$NON-NLS-1$
					}
				});
		list.setDialogFieldListener(adapter);
		list.setRemoveButtonIndex(2);
		return list;
	}

	public boolean isEditor() {
		return actionConfig != null;
	}

	public boolean isWithForm() {
		return withForm;
	}

	/** Whether Finish generates a new action class: a typed action of a new class whose name has no {n}. */
	public boolean isNewAction() {
		return actionTyped.isSelected(0) && newOrExistingType.isSelected(0) && !hasVariableSubstitution(type.getText());
	}

	/** Whether the text holds a wildcard mapping's substitution ({1}, ...): no class of such a name can be made. */
	public boolean hasVariableSubstitution(String text) {
		return text != null && text.matches(".*\\{\\d\\}.*"); //$NON-NLS-1$
	}

	public void init(IStructuredSelection selection) {
		methods = new SelectionButtonDialogFieldGroup(SWT.CHECK,
				new String[] { MessageFormat.format("{0}(HttpServletRequest)", method()), //$NON-NLS-1$
						MessageFormat.format("{0}(ServletRequest)", method()) }, 2); //$NON-NLS-1$
		methods.setDialogFieldListener(adapter);
		methods.setLabelText("Method stubs:"); //$NON-NLS-1$
		methods.setSelection(0, true);
		if (newJspSelection == null)
			newJspSelection = new SelectionButtonDialogField(SWT.CHECK);
	}

	private String method() {
		return getStrutsVersion() == 0 ? "perform" : "execute"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void createControl(Composite parent) {
		String strutsVersion = Integer.toString(getStrutsVersion());
		setTitle(MessageFormat.format("Struts 1.{0} Action Declaration", strutsVersion)); //$NON-NLS-1$
		setDescription(MessageFormat.format("{0} an action mapping of Struts 1.{1}", //$NON-NLS-1$
				isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit : Messages.NewActionMultipageWizardPage_common_text_create,
				strutsVersion));
		initializeDialogUnits(parent);
		int nColumns = 4;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(nColumns, false));
		createProjectModuleNameControls(composite, nColumns);
		if (isEditor() || isWithForm()) {
			projectModuleName.setEnabled(false);
			projectModuleName.getChangeControl(null).setVisible(false);
		}
		CTabFolder folder = tabFolder(composite, nColumns);

		Composite config = tab(folder, "Config", nColumns); //$NON-NLS-1$
		path.doFillIntoGrid(config, nColumns - 1);
		DialogField.createEmptySpace(config);
		LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());
		actionTyped.doFillIntoGrid(config, nColumns);
		newOrExistingType.doFillIntoGrid(config, nColumns);
		type.doFillIntoGrid(config, nColumns);
		forwardOrInclude.doFillIntoGrid(config, nColumns);
		createSeparator(config, nColumns);
		name.doFillIntoGrid(config, nColumns);
		scope.doFillIntoGrid(config, nColumns - 1);
		DialogField.createEmptySpace(config);
		input.doFillIntoGrid(config, nColumns);
		attribute.doFillIntoGrid(config, nColumns - 1);
		DialogField.createEmptySpace(config);
		parameter.doFillIntoGrid(config, nColumns - 1);
		DialogField.createEmptySpace(config);
		validate.doFillIntoGrid(config, nColumns);
		createSeparator(config, nColumns);
		methods.doFillIntoGrid(config, nColumns);

		forwards.doFillIntoGrid(tab(folder, "Forwards", nColumns), nColumns); //$NON-NLS-1$
		exceptions.doFillIntoGrid(tab(folder, "Exceptions", nColumns), nColumns); //$NON-NLS-1$
		folder.setSelection(0);
		setControl(composite);

		if (isEditor())
			initFromActionConfig(actionConfig);
		name.setEnabled(!isWithForm());
		enableTypeFields();
		path.setFocus();
		setPageComplete(false);
	}

	protected void initFromActionConfig(ActionConfig config) {
		path.setTextWithoutUpdate(Util.trimString(config.getPath()));
		int kind = config.getForward() != null ? 1 : config.getInclude() != null ? 2 : 0;
		for (int i = 0; i < 3; i++)
			actionTyped.setSelection(i, i == kind);
		newOrExistingType.setSelection(0, false);
		newOrExistingType.setSelection(1, true);
		type.setTextWithoutUpdate(Util.trimString(config.getType()));
		forwardOrInclude.setTextWithoutUpdate(Util.trimString(kind == 1 ? config.getForward() : config.getInclude()));
		name.setTextWithoutUpdate(Util.trimString(config.getName()));
		if (config.getScope() != null)
			scope.selectItem(config.getScope());
		input.setTextWithoutUpdate(Util.trimString(config.getInput()));
		attribute.setTextWithoutUpdate(Util.trimString(config.getAttribute()));
		parameter.setTextWithoutUpdate(Util.trimString(config.getParameter()));
		validate.setSelection(config.getValidate());
		for (Object forward : config.findForwardConfigs())
			forwards.addElement(forward);
		for (Object exception : config.findExceptionConfigs())
			exceptions.addElement(exception);
	}

	/** The action-and-form wizard's new form page is the input of its action when the user left it empty. */
	public void setVisible(boolean visible) {
		if (visible && isWithForm() && newJspSelection.isSelected() && input.getText().trim().length() == 0) {
			NewFormMultipageWizardPage formPage = (NewFormMultipageWizardPage) getWizard().getPage(NewFormMultipageWizardPage.PAGE_NAME);
			input.setText(formPage.newJspPath.getText().trim());
		}
		super.setVisible(visible);
	}

	private void enableTypeFields() {
		boolean typed = actionTyped.isSelected(0);
		newOrExistingType.setEnabled(typed && !isEditor());
		type.setEnabled(typed);
		forwardOrInclude.setEnabled(!typed);
		methods.setEnabled(typed && newOrExistingType.isSelected(0));
	}

	protected void typePageDialogFieldChanged(DialogField field) {
		if (field == actionTyped || field == newOrExistingType)
			enableTypeFields();
		projectModuleNameStatus = projectModuleNameChanged();
		pathStatus = actionMappingPathChanged();
		if (actionTyped.isSelected(0))
			typeStatus = hasVariableSubstitution(type.getText()) ? new StatusInfo()
					: typeNameChanged(type, newOrExistingType.isSelected(1));
		else
			typeStatus = pathChanged(forwardOrInclude);
		updateStatus(new IStatus[] { projectModuleNameStatus, pathStatus, typeStatus });
	}

	/** An error when the path does not start with "/" or (a new action) the config already maps it. */
	private IStatus actionMappingPathChanged() {
		StatusInfo status = (StatusInfo) pathChanged(path);
		String text = path.getText().trim();
		if (!status.isOK())
			return status;
		if (!text.startsWith("/")) { //$NON-NLS-1$
			status.setError("An action path starts with /"); //$NON-NLS-1$
			return status;
		}
		StrutsConfigEditor editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
		boolean renamed = !isEditor() || !text.equals(actionConfig.getPath());
		if (renamed && editor != null && editor.hasActionMapping(text))
			status.setError(MessageFormat.format("The action {0} is already declared", text)); //$NON-NLS-1$
		return status;
	}

	protected void typePageChangeControlPressed(DialogField field) {
		if (field == projectModuleName)
			chooseStrutsModuleRef(getStrutsVersion());
		if (field == type) {
			IType chosen = chooseType();
			if (chosen != null)
				type.setText(chosen.getFullyQualifiedName());
		}
		if ((field == forwardOrInclude || field == input) && moduleRef != null) {
			String chosen = EditorUtils.browseWebApp(moduleRef.webProject.getProject(), EditorUtils.PATH);
			if (chosen != null)
				((StringButtonDialogField) field).setText(chosen);
		}
		if (field == name) {
			FormBeanSelectionDialog dialog = new FormBeanSelectionDialog(getShell(), moduleName.getText());
			dialog.open();
			if (dialog.getConfig() != null)
				name.setText(((StrutsModelElement) dialog.getConfig()).getNameAttr().getValue());
		}
	}

	protected void typePageCustomButtonPressed(DialogField field, int index) {
		editConfigList((ListDialogField) field, index, field == forwards ? new ForwardConfig() : new ExceptionConfig());
	}

	protected void listAdapterSelectionChanged(DialogField field) {
		ListDialogField list = (ListDialogField) field;
		list.enableButton(1, list.getSelectedElements().size() == 1);
	}
}
