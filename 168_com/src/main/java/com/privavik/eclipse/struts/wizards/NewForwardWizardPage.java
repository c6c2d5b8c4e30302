/*
 * Builds and validates a wizard page that declares a Struts forward, either global or local to one
 * action, or edits an existing one. The constructors only record context: an existing
 * ForwardConfig for edit mode, an owning ActionConfig with an optional fixed path, and the modeler
 * flag. createControl lays out the dialog fields and must run before initFromForwardConfig,
 * because that method writes into the radio and checkbox groups created there. Every field change
 * goes through typePageDialogFieldChanged, which recomputes the scope, name and path statuses,
 * looks for a duplicate forward name in the active config editor and merges all statuses in
 * doStatusUpdate.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.dialogs.ActionSelectionDialog;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.text.MessageFormat;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for creating or editing a global or action forward.
 */
public class NewForwardWizardPage extends NewEasyStrutsWizardPage {

	/**
	 * Passed to the superclass as the page name and used as the tooltip key prefix in
	 * createControl.
	 */
	protected static String PAGE_NAME = "forward"; //$NON-NLS-1$

	/**
	 * Non-null only in edit mode; isEditor tests exactly this field.
	 */
	protected ForwardConfig forwardConfig;

	// owning action of a local forward
	protected ActionConfig actionConfig;

	/**
	 * When true, initFromForwardConfig keeps the path and action path fields disabled, and
	 * createControl locks both scope radios.
	 */
	protected boolean isModelerContext;

	// forward path preset by the caller; disables the path field
	protected String fixedPath;

	/**
	 * Radio group where index 0 is the global forward and index 1 the local action forward;
	 * isGlobalFowardSelected reads index 0.
	 */
	protected SelectionButtonDialogFieldGroup scopeSelect;

	/**
	 * Holds the owning action's path and is built where it is declared, so it already exists when
	 * the constructor body registers the listener and labels.
	 */
	protected StringButtonDialogField scope = new StringButtonDialogField(
			adapter);

	protected StringDialogField name;

	protected StringButtonDialogField path;

	protected ComboDialogField module;

	/**
	 * Checkbox group where index 0 is redirect and index 1 is contextRelative; index 1 exists only
	 * when the Struts version is above 0.
	 */
	protected SelectionButtonDialogFieldGroup att;

	/**
	 * Each status starts as a new StatusInfo in the constructor, so none is null when
	 * doStatusUpdate first merges them.
	 */
	protected IStatus scopeStatus;

	protected IStatus nameStatus;

	protected IStatus pathStatus;

	protected IStatus moduleStatus;

	/**
	 * Edit-mode constructor; isEditor becomes true because theForwardConfig is stored.
	 */
	public NewForwardWizardPage(ForwardConfig theForwardConfig,
			boolean isModelerContextFlag) {
		this();
		forwardConfig = theForwardConfig;
		isModelerContext = isModelerContextFlag;
	}

	/**
	 * Create-mode constructor for a forward local to theActionConfig; a non-empty theFixedPath is
	 * written into the path field and locks it in createPathControls.
	 */
	public NewForwardWizardPage(ActionConfig theActionConfig,
			String theFixedPath, boolean isModelerContextFlag) {
		this();
		actionConfig = theActionConfig;
		fixedPath = theFixedPath;
		isModelerContext = isModelerContextFlag;
	}

	/**
	 * Creates and labels the dialog fields but no widgets. Every field shares the adapter
	 * listener, so each change reaches typePageDialogFieldChanged.
	 */
	public NewForwardWizardPage() {
		super(PAGE_NAME);
		scope.setDialogFieldListener(adapter);
		scope.setLabelText(Messages.NewForwardWizardPage_label_action_path);
		scope.setButtonLabel(Messages.common_button_browse);

		name = new StringDialogField();
		name.setDialogFieldListener(adapter);
		name.setLabelText(Messages.common_label_name);

		path = new StringButtonDialogField(adapter);
		path.setDialogFieldListener(adapter);
		path.setLabelText(Messages.common_label_path);
		path.setButtonLabel(Messages.common_button_browse);

		module = new ComboDialogField(SWT.NONE);
		module.setDialogFieldListener(adapter);
		module.setLabelText("Module:"); //$NON-NLS-1$

		projectModuleNameStatus = new StatusInfo();
		scopeStatus = new StatusInfo();
		nameStatus = new StatusInfo();
		pathStatus = new StatusInfo();
		moduleStatus = new StatusInfo();
	}

	/**
	 * A non-null parent makes the forward local: the parent becomes the owning action and radio 1
	 * is selected, otherwise radio 0. Both scope radios are then disabled because the scope cannot
	 * change during an edit. setTextWithoutUpdate fills the fields without firing the listener for
	 * each one.
	 */
	protected void initFromForwardConfig(ForwardConfig theForwardConfig) {
		Object parent = theForwardConfig.getParent();
		if (parent != null) {
			actionConfig = (ActionConfig) parent;
		}

		name.setTextWithoutUpdate(theForwardConfig.getName());

		path.setTextWithoutUpdate(Util.trimString(theForwardConfig.getPath()));
		path.setEnabled(!isModelerContext());

		module.setTextWithoutUpdate(Util.trimString(theForwardConfig
				.getModule()));

		// set attributes of ForwardConfig
		att.setSelection(0, theForwardConfig.getRedirect());
		att.setSelection(1, theForwardConfig.getContextRelative());

		// scope
		scopeSelect.setSelection(0, parent == null);
		scopeSelect.setSelection(1, parent != null);

		scopeSelect.enableSelectionButton(0, false); // cannot edit scope
		scopeSelect.enableSelectionButton(1, false); // cannot edit scope

		scope.setEnabled(parent != null && !isModelerContext());
		// With no owning action, or one whose path is null or empty, the action path field gets
		// the empty string.
		String actionPath = hasActionConfig() ? getActionConfig().getPath()
				: null;
		scope.setTextWithoutUpdate(Util.isNullOrEmpty(actionPath) ? "" //$NON-NLS-1$
				: actionPath);
	}

	/**
	 * Hands the project/module, scope, path, name and module statuses to the superclass's
	 * updateStatus to form the page status.
	 */
	private void doStatusUpdate() {
		IStatus[] status = new IStatus[] { projectModuleNameStatus,
				scopeStatus, pathStatus, nameStatus, moduleStatus };
		updateStatus(status);
	}

	/**
	 * Lays the scope label in one cell and the two radios across the other two, then adds the
	 * action path row. That field starts disabled and is only re-enabled in
	 * typePageDialogFieldChanged.
	 */
	protected void createScopeControls(Composite composite, int nColumns) {
		String[] buttonNames = null;

		// scope
		buttonNames = new String[2];
		buttonNames[0] = Messages.NewForwardWizardPage_button_global_forward;
		buttonNames[1] = Messages.NewForwardWizardPage_button_local_action_forward;

		scopeSelect = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				buttonNames, 3);
		scopeSelect.setDialogFieldListener(adapter);
		scopeSelect
				.setLabelText(Messages.NewForwardWizardPage_label_forward_scope);
		scopeSelect.setSelection(0, true);

		LayoutUtil.setHorizontalSpan(scopeSelect.getLabelControl(composite), 1);
		Control control = scopeSelect.getSelectionButtonsGroup(composite);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 2;
		control.setLayoutData(gd);

		// action path
		scope.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(scope.getTextControl(null),
				getMaxFieldWidth(30));
		LayoutUtil.setHorizontalGrabbing(scope.getTextControl(null));
		scope.setEnabled(false);
	}

	/**
	 * The name field takes nColumns - 1 cells and an empty cell fills the last one, keeping the
	 * three-column grid aligned.
	 */
	protected void createNameControls(Composite composite, int nColumns) {
		name.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());
	}

	protected void createPathControls(Composite composite, int nColumns) {
		NewForwardCreationWizard strutsWizard = (NewForwardCreationWizard) getStrutsWizard();
		path.setEnabled(!hasFixedPath() || !isModelerContext());
		path.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());
		// A non-empty fixed path is written into the field and always disables it, whatever enable
		// state was set above.
		if (hasFixedPath()) {
			path.setTextWithoutUpdate(getFixedPath());
			path.setEnabled(false);
		}
	}

	protected void createModuleControls(Composite composite, int nColumns) {
		NewForwardCreationWizard strutsWizard = (NewForwardCreationWizard) getStrutsWizard();
		module.setEnabled(!hasFixedPath() || !isModelerContext());
		module.doFillIntoGrid(composite, nColumns - 1);
		LayoutUtil.setWidthHint(module.getComboControl(null), getMaxFieldWidth());
		DialogField.createEmptySpace(composite);

		// get project and project refs
		StrutsModuleRef[] moduleRefs = StrutsProjectRegistry.getSingleton()
				.getModuleRefs(getWebProject(), true);
		// The array holds one item fewer than there are refs, one slot for each module other than
		// the default. For example, refs for the default module, admin and shop give the items
		// /admin and /shop.
		String[] moduleItems = new String[moduleRefs.length - 1];
		int j = 0;
		for (int i = 0; i < moduleRefs.length; i++) {
			String moduleRefName = moduleRefs[i].moduleName;
			if (!StrutsProjectRegistry.DEFAULT_MODULE_NAME
					.equals(moduleRefName)) {
				moduleItems[j++] = "/" + moduleRefName; //$NON-NLS-1$
			}
		}
		// When no module other than the default exists, the combo gets no items.
		if (moduleItems.length > 0) {
			module.setItems(moduleItems);
		}
	}

	/**
	 * Adds the redirect checkbox and, for Struts versions above 0, a contextRelative checkbox
	 * whose label gets a deprecated marker above version 1. The group spans nColumns - 1 cells
	 * with two buttons and nColumns - 2 with one, which is 2 or 1 in the three-column grid.
	 */
	protected void createAttControls(Composite composite, int nColumns) {
		String[] buttonNames = null;

		// attributes
		buttonNames = new String[getStrutsVersion() > 0 ? 2 : 1];
		buttonNames[0] = Messages.button_redirect;
		if (getStrutsVersion() > 0) {
			buttonNames[1] = MessageFormat
					.format(
							Messages.button_context_relative,
							new Object[] { (getStrutsVersion() > 1 ? Messages.button_deprecated
									: "") }); //$NON-NLS-1$
		}
		att = new SelectionButtonDialogFieldGroup(SWT.CHECK, buttonNames, 3);
		att.setDialogFieldListener(adapter);
		att.setLabelText("");
		LayoutUtil.setHorizontalSpan(att.getLabelControl(composite), 1);
		Control control = att.getSelectionButtonsGroup(composite);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = getStrutsVersion() > 0 ? (nColumns - 1)
				: (nColumns - 2);
		control.setLayoutData(gd);
	}

	/**
	 * Builds every field in a three-column grid, then picks the starting scope from the owning
	 * action or from the action active in the editor. In edit mode it finally refills everything
	 * from the existing forward.
	 */
	@SuppressWarnings("deprecation")
	public void createControl(Composite parent) {
		String strutsVersion = Integer.toString(getStrutsVersion());

		// panel, title and description
		setTitle(MessageFormat
				.format(
						Messages.NewForwardWizardPage_dialog_title_struts_forward_declaration,
						new Object[] { strutsVersion }));
		setDescription(MessageFormat
				.format(
						Messages.NewForwardWizardPage_dialog_description_create_edit_forward,
						new Object[] {
								(isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit
										: Messages.NewActionMultipageWizardPage_common_text_create),
								strutsVersion }));

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		int nColumns = 3;

		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);

		createProjectModuleNameControls(composite, nColumns);
		// The project/module chooser is disabled and its button hidden when the target is already
		// fixed: edit mode, an owning action or the modeler context.
		if (isEditor() || hasActionConfig() || isModelerContext()) {
			projectModuleName.setEnabled(false);
			projectModuleName.getChangeControl(null).setVisible(false);
		}

		createScopeControls(composite, nColumns);
		createSeparator(composite, nColumns);

		createNameControls(composite, nColumns);
		createPathControls(composite, nColumns);
		// The module field is created only for Struts versions above 1.
		if (getStrutsVersion() > 1)
			createModuleControls(composite, nColumns);
		createAttControls(composite, nColumns);

		setControl(composite);

		// pathValue stays null in the modeler context when there is no owning action, which leads
		// to the global radio. For example, an active action whose path attribute is " /login "
		// yields "/login" and selects the local radio.
		String pathValue = null;
		StrutsModelElement actionElement = null;
		if (hasActionConfig()) {
			pathValue = getActionConfig().getPath();
		} else if (!isModelerContext()) {
			// get the path from the action if already specified
			actionElement = StrutsPlugin.getDefault().getActiveAction();
			StrutsModelElement pathAttr = actionElement == null ? null
					: actionElement.getPathAttr();
			pathValue = pathAttr != null ? pathAttr.getValue().trim() : ""; //$NON-NLS-1$
		}
		// A non-empty path selects radio 1 (local), otherwise radio 0 (global). The radios stay
		// clickable only outside the modeler context and edit mode.
		boolean hasPath = !Util.isNullOrEmpty(pathValue);
		scopeSelect.setSelection(0, !hasPath);
		scopeSelect.enableSelectionButton(0, !isModelerContext() && !isEditor());
		scopeSelect.setSelection(1, hasPath);
		scopeSelect.enableSelectionButton(1, !isModelerContext() && !isEditor());
		scope.setTextWithoutUpdate(hasPath ? pathValue.trim() : ""); //$NON-NLS-1$
		scope.setEnabled(false);

		toolTip(PAGE_NAME, name, "name"); //$NON-NLS-1$
		toolTip(PAGE_NAME, path, "path"); //$NON-NLS-1$
		toolTip(PAGE_NAME, att.getSelectionButton(0), "redirect"); //$NON-NLS-1$
		if (getStrutsVersion() > 0) {
			toolTip(PAGE_NAME, att.getSelectionButton(1), "contextRelative"); //$NON-NLS-1$
		}

		name.setFocus();

		setPageComplete(false);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$

		// Runs last so that the existing forward's values replace the defaults set above,
		// including the scope radios.
		if (isEditor()) {
			initFromForwardConfig(getForwardConfig());
		}
	}

	public boolean isEditor() {
		if (getForwardConfig() != null) {
			return true;
		}
		return false;
	}

	public ForwardConfig getForwardConfig() {
		return forwardConfig;
	}

	public void init(IStructuredSelection iStructuredSelection) {
	}

	/**
	 * isLocalFwd is true when radio 0 (global) is selected. In that case a change of the radios
	 * clears the action path and resets its status. Otherwise the action path must be non-empty
	 * and is then checked by actionPathChanged.
	 */
	protected void typePageDialogFieldChanged(DialogField field) {
		projectModuleNameStatus = projectModuleNameChanged();

		boolean isLocalFwd = scopeSelect.isSelected(0);
		if (field == scopeSelect) {
			scope
					.setEnabled(!isLocalFwd && !isModelerContext()
							&& !isEditor());
			if (isLocalFwd) {
				scopeStatus = new StatusInfo();
				scope.setText(""); //$NON-NLS-1$
			}
		}

		// scope
		if (!isLocalFwd) {
			scopeStatus = (Util.isNullOrEmpty(scope.getText()) ? (IStatus) new StatusInfo(
					IStatus.ERROR,
					Messages.NewForwardWizardPage_error_action_path_undefined)
					: actionPathChanged(scope.getText()));
		} else {
			((StatusInfo) scopeStatus).setOK();
		}

		// The duplicate check runs when the name changed with name and scope both valid, or when
		// the scope changed. On any other change, a more severe earlier name status, such as a
		// duplicate error, is kept, so editing an unrelated field cannot clear it.
		IStatus oldNameStatus = nameStatus;
		nameStatus = nameChanged(name);

		// check for duplicate forward
		if ((field == name && nameStatus.isOK() && scopeStatus.isOK())
				|| field == scopeSelect || field == scope) {
			boolean fwdFound = false;
			StrutsConfigEditor activeStrutsConfigEditor = StrutsPlugin
					.getDefault().getActiveStrutsConfigEditor();
			// A global scope looks the untrimmed name up among the global forwards. A local scope
			// looks among the forwards of the action whose path is in the scope field, using
			// trimmed text.
			if (isGlobalFowardSelected()) {
				fwdFound = activeStrutsConfigEditor.hasGlobalForward(name
						.getText());
			} else {
				fwdFound = activeStrutsConfigEditor.hasActionForward(scope
						.getText().trim(), name.getText().trim());
			}
			// When editing, a match on the forward's own current name is not a duplicate. For
			// example, editing "success" and leaving the name as "success" clears fwdFound.
			if (fwdFound && isEditor()) { // edit mode
				fwdFound = !getForwardConfig().getName().equals(
						name.getText().trim());
			}
			if (fwdFound) {
				((StatusInfo) nameStatus)
						.setError(MessageFormat
								.format(
										Messages.NewForwardWizardPage_error_forward_already_exists,
										new Object[] {
												(isGlobalFowardSelected() ? Messages.NewForwardWizardPage_message_global
														: Messages.NewForwardWizardPage_message_action),
												name.getText() }));
			}
		} else if (oldNameStatus != null
				&& oldNameStatus.getSeverity() > nameStatus.getSeverity()) {
			nameStatus = oldNameStatus;
		}

		pathStatus = pathChanged(path);
		doStatusUpdate();
	}

	/**
	 * Handles the browse buttons: the project/module chooser, an action picker that copies the
	 * chosen action's path attribute into the scope field, and a web-app browser for the path. A
	 * null result leaves the field unchanged.
	 */
	protected void typePageChangeControlPressed(DialogField field) {
		if (field == projectModuleName) {
			chooseStrutsModuleRef(getStrutsVersion());
		}

		// browse for action
		if (field == scope) {
			ActionSelectionDialog dialog = new ActionSelectionDialog(
					getShell(), moduleName.getText(), 1);
			dialog.open();
			if (dialog.getConfig() != null) {
				scope.setText(((StrutsModelElement) dialog.getConfig())
						.getPathAttr().getValue());
			}
		}

		if (field == path) {
			String choosed = EditorUtils.browseWebApp(moduleRef.webProject
					.getProject(), 0);
			if (choosed != null) {
				path.setText(choosed);
			}
		}
	}

	protected void listAdapterSelectionChanged(DialogField field) {
	}

	protected void typePageCustomButtonPressed(DialogField field, int index) {
	}

	public boolean isGlobalFowardSelected() {
		return scopeSelect.isSelected(0);
	}

	public boolean isModelerContext() {
		return isModelerContext;
	}

	public ActionConfig getActionConfig() {
		return actionConfig;
	}

	public boolean hasActionConfig() {
		if (getActionConfig() != null) {
			return true;
		}
		return false;
	}

	public String getFixedPath() {
		return fixedPath;
	}

	/**
	 * A null or empty fixed path counts as none.
	 */
	public boolean hasFixedPath() {
		return !Util.isNullOrEmpty(getFixedPath());
	}
}
