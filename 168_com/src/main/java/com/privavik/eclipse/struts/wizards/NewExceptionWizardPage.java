/*
 * Builds the wizard page for declaring a Struts exception mapping, either a new one or one edited
 * from a given ExceptionConfig. The constructor creates each dialog field and connects it to the
 * shared adapter listener, and gives each field its own StatusInfo. createControl lays the fields
 * out in a four-column grid and fills the action scope from the plugin's active action. In edit
 * mode it also copies the config's values into the fields. Any field change reaches
 * typePageDialogFieldChanged, which recomputes every field status and passes them together to
 * updateStatus. Browse buttons reach typePageChangeControlPressed, which opens one chooser per
 * field and writes the choice back.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.dialogs.ActionSelectionDialog;
import com.privavik.eclipse.struts.dialogs.MessageResourcesSelectionDialog;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import java.text.MessageFormat;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonStatusDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/*
 * description: action exception wizard page. provides form creation user interface
 */
public class NewExceptionWizardPage extends NewEasyStrutsWizardPage {
  /**
   * Passed to the superclass as the page name, and also used in createControl as the prefix for
   * each tooltip lookup.
   */
  protected static String PAGE_NAME = "exception"; //$NON-NLS-1$
  
  /**
   * Set only by the one-argument constructor; when it is null, isEditor is false and the page
   * creates a new declaration.
   */
  protected ExceptionConfig        exceptionConfig;
  
  /**
   * Action path that limits the exception to one action; when it is empty, its status area shows
   * the global label instead of a message.
   */
  protected StringButtonStatusDialogField actionScope = new StringButtonStatusDialogField(
    adapter
  );
  protected ComboDialogField      scope;
  protected StringDialogField     key;
  protected StringButtonDialogField   type;
  protected StringButtonDialogField   path;
  protected StringButtonStatusDialogField   handler;
  protected StringButtonStatusDialogField  bundle;

  /**
   * One result per field, gathered in doStatusUpdate; the action scope field reports through
   * scopeStatus, not the scope combo.
   */
  protected IStatus               scopeStatus, keyStatus, typeStatus, pathStatus,
                                  handlerStatus, bundleStatus;
  
  /**
   * Runs the no-argument setup first, then stores the config that createControl copies into the
   * fields.
   */
  public NewExceptionWizardPage(ExceptionConfig theExceptionConfig){
    this();
    exceptionConfig = theExceptionConfig;
  }

  
  public NewExceptionWizardPage(){
    super(PAGE_NAME);
    actionScope.setDialogFieldListener(adapter);
    actionScope.setLabelText(Messages.label_action_scope);
    actionScope.setStatusWidthHint(Messages.label_global);
    actionScope.setButtonLabel(Messages.common_button_browse);
    
    key = new StringDialogField();
    key.setDialogFieldListener(adapter);
    key.setLabelText(Messages.label_exception_key);;

    type = new StringButtonDialogField(adapter);
    type.setDialogFieldListener(adapter);
    type.setLabelText(Messages.label_exception_type);
    type.setButtonLabel(Messages.common_button_browse);

    path = new StringButtonDialogField(adapter);
    path.setDialogFieldListener(adapter);
    path.setLabelText(Messages.label_exception_path);
    path.setButtonLabel(Messages.common_button_browse);

    handler = new StringButtonStatusDialogField(adapter);
    handler.setDialogFieldListener(adapter);
    handler.setLabelText(Messages.label_exception_handler);
    handler.setStatusWidthHint(Messages.label_exception_default);
    handler.setButtonLabel(Messages.common_button_browse);

    bundle = new StringButtonStatusDialogField(adapter);
    bundle.setDialogFieldListener(adapter);
    bundle.setLabelText(Messages.label_exception_bundle);
    bundle.setStatusWidthHint(Messages.label_exception_default);
    bundle.setButtonLabel(Messages.common_button_browse);

    // DROP_DOWN without READ_ONLY makes the combo editable, so a scope outside the two listed
    // items can also be typed.
    scope = new ComboDialogField(SWT.DROP_DOWN);
    scope.setLabelText(Messages.common_label_scope);
    String[] scopes = new String[] {
      "request",
      "session"
    };
    scope.setItems(scopes);
    scope.setDialogFieldListener(adapter);
    
    projectModuleName.setLabelText(
        Messages.NewExceptionWizardPage_common_label_module
      );
    
    // from superclass
    projectModuleNameStatus = new StatusInfo();
    
    // A new StatusInfo is an OK status, so fields that have not been validated yet do not block
    // the page.
    scopeStatus = new StatusInfo();
    keyStatus = new StatusInfo();
    typeStatus = new StatusInfo();
    pathStatus = new StatusInfo();
    handlerStatus = new StatusInfo();
    bundleStatus = new StatusInfo();
  }
	
  /**
   * Locks the module and action scope so that an edited declaration stays where it is, then copies
   * each value, turning null or empty into "". setTextWithoutUpdate does not notify the adapter,
   * so no validation runs during the copy. The action scope text is not touched here.
   */
  protected void initFromExceptionConfig(ExceptionConfig theExceptionConfig){
    // disable the selection fields
    projectModuleName.setEnabled(false);
    projectModuleName.enableButton(false);
    actionScope.setEnabled(false);
    actionScope.enableButton(false);
    
    key.setTextWithoutUpdate(
      Util.isNullOrEmpty(theExceptionConfig.getKey()) ? 
        "" : theExceptionConfig.getKey() //$NON-NLS-1$
    );
    type.setTextWithoutUpdate(
      Util.isNullOrEmpty(theExceptionConfig.getType()) ? 
        "" : theExceptionConfig.getType() //$NON-NLS-1$
    );
    path.setTextWithoutUpdate(
      Util.isNullOrEmpty(theExceptionConfig.getPath()) ? 
        "" : theExceptionConfig.getPath() //$NON-NLS-1$
    );
    scope.setTextWithoutUpdate(
      Util.isNullOrEmpty(theExceptionConfig.getScope()) ? 
        "" : theExceptionConfig.getScope() //$NON-NLS-1$
    );
    handler.setTextWithoutUpdate(
      Util.isNullOrEmpty(theExceptionConfig.getHandler()) ? 
        "" : theExceptionConfig.getHandler() //$NON-NLS-1$
    );
    bundle.setTextWithoutUpdate(
      Util.isNullOrEmpty(theExceptionConfig.getBundle()) ? 
        "" : theExceptionConfig.getBundle() //$NON-NLS-1$
    );
      
  }
  /**
   * Only reads the status fields, so it must run after they are recomputed, as
   * typePageDialogFieldChanged does.
   */
  private void doStatusUpdate() {
    // status of all used components
    IStatus[] status = new IStatus[] {
        projectModuleNameStatus,
        scopeStatus,
        keyStatus,
        typeStatus,
        pathStatus,
        handlerStatus,
        bundleStatus
     };
    
    // the most severe status will be displayed and the ok button enabled/disabled.
    updateStatus(status);
  }
  protected void createScopeControls(Composite composite, int nColumns) {
    actionScope.doFillIntoGrid(composite, nColumns);
    LayoutUtil.setWidthHint(actionScope.getTextControl(null), getMaxFieldWidth(30));
    LayoutUtil.setHorizontalGrabbing(actionScope.getTextControl(null));
  }
  /**
   * The key field has no button, so its text spans one column less and an empty cell fills the
   * last column of the row.
   */
  protected void createKeyControls(Composite composite, int nColumns) {
    key.doFillIntoGrid(composite, nColumns - 1);
    DialogField.createEmptySpace(composite);
    LayoutUtil.setWidthHint(key.getTextControl(null), getMaxFieldWidth());
  }

  /**
   * Uses all nColumns because the field brings its own browse button.
   */
  protected void createTypeControls(Composite composite, int nColumns) {
    type.doFillIntoGrid(composite, nColumns);
    LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());
  }
  
  protected void createPathControls(Composite composite, int nColumns) {
    path.doFillIntoGrid(composite, nColumns);
    LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());
    // The scope combo gets its own row under path, with an empty trailing cell, as the key row
    // has.
    scope.doFillIntoGrid(composite, nColumns - 1);
    DialogField.createEmptySpace(composite);
    LayoutUtil.setWidthHint(scope.getComboControl(null), getMaxFieldWidth(20));
  }
  
  /**
   * Width hint 50 plus horizontal grabbing lets the handler text stretch with the dialog.
   */
  protected void createHandlerControls(Composite composite, int nColumns) {
    handler.doFillIntoGrid(composite, nColumns);
    LayoutUtil.setWidthHint(handler.getTextControl(null), getMaxFieldWidth(50));
    LayoutUtil.setHorizontalGrabbing(handler.getTextControl(null));
  }
  protected void createBundleControls(Composite composite, int nColumns) {
    bundle.doFillIntoGrid(composite, nColumns);
    LayoutUtil.setWidthHint(bundle.getTextControl(null), getMaxFieldWidth(50));
    LayoutUtil.setHorizontalGrabbing(bundle.getTextControl(null));
  }
  /**
   * @see IDialogPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    // The numeric version from getStrutsVersion fills the title pattern as argument 0.
    String strutsVersion = Integer.toString(getStrutsVersion());
    setTitle(MessageFormat.format (
        Messages.NewExceptionWizardPage_dialog_title_struts_exception_declaration,
        new Object[] {strutsVersion}
      )
    ); 
    // Argument 0 is the edit or create word, chosen by isEditor; argument 1 is the version.
    setDescription(MessageFormat.format (
      Messages.NewExceptionWizardPage_dialog_description_create_edit_exception,
      new Object[] {
        isEditor() ? 
          Messages.NewActionMultipageWizardPage_common_text_edit :
            Messages.NewActionMultipageWizardPage_common_text_create,
            strutsVersion
      }
    )); 
    
    initializeDialogUnits(parent);
    Composite composite = new Composite(parent, SWT.NONE);
    
    // Four columns fit the widest rows, the status fields with label, text, status and button.
    int nColumns = 4;
    GridLayout layout = new GridLayout();
    layout.numColumns = nColumns; 
    composite.setLayout(layout);

    // create controls
    createProjectModuleNameControls(composite, nColumns);
    // Call order sets row order: scope, separator, key, type, path with scope combo, separator,
    // handler, bundle.
    createScopeControls(composite, nColumns);
    createSeparator(composite, nColumns);
    createKeyControls(composite, nColumns);
    createTypeControls(composite, nColumns);
    createPathControls(composite, nColumns);
    createSeparator(composite, nColumns);
    createHandlerControls(composite, nColumns);
    createBundleControls(composite, nColumns);
    
    // Tooltips are looked up by page name plus field key.
    toolTip(PAGE_NAME, path, "path"); //$NON-NLS-1$
    toolTip(PAGE_NAME, key, "key"); //$NON-NLS-1$
    toolTip(PAGE_NAME, type, "type"); //$NON-NLS-1$
    toolTip(PAGE_NAME, handler, "handler"); //$NON-NLS-1$
    toolTip(PAGE_NAME, bundle, "bundle"); //$NON-NLS-1$
    
    // set control
    setControl(composite);
    
    // Prefills the handler with the default of a fresh ExceptionConfig. setText fires the adapter,
    // so validation runs at once, and the next line then forces the page incomplete regardless of
    // the result.
    handler.setText(new ExceptionConfig().getHandler());
    setPageComplete(false);
  	// With no active action, or an action without a path attribute, the scope becomes "", which
  	// validation shows as global.
  	StrutsModelElement actionElement = StrutsPlugin.getDefault().getActiveAction();
    StrutsModelElement pathAttr = actionElement != null ? actionElement.getPathAttr(): null;
    actionScope.setText(pathAttr != null ? pathAttr.getValue() : ""); //$NON-NLS-1$
    // In edit mode the config values overwrite the handler default set above; the action scope
    // keeps the active action path.
    if (isEditor()) {
      ExceptionConfig exConfig = getExceptionConfig();
      initFromExceptionConfig(exConfig);
    }
    
    // set focus
    key.setFocus();
    
    PlatformUI.getWorkbench().getHelpSystem().setHelp(
      composite, 
      "org.eclipse.jdt.ui.new_class_wizard_page_context" //$NON-NLS-1$
    );
	}
  
  /**
   * True exactly when a config was supplied, which switches title wording, field locking and
   * prefilling.
   */
  public boolean isEditor() {
    if (getExceptionConfig() != null) return true;
    return false;
  }

  public ExceptionConfig getExceptionConfig() {
    return exceptionConfig;
  }
  
  /**
   * The selection is ignored; the fields get their values in createControl.
   */
  public void init(IStructuredSelection iStructuredSelection) {
  }
  
  protected int getMaxFieldWidth() {
    return super.getMaxFieldWidth();
  }
  
  /**
   * Revalidates every field on any change, not only the changed one, so no status goes stale.
   * Action scope, handler and bundle are optional: when empty they get an OK status, and when
   * filled they are checked.
   */
  protected void typePageDialogFieldChanged(DialogField field) {
    moduleNameStatus = moduleChanged();
    // For example "/login" is checked by actionPathChanged and clears the status label, while ""
    // gives OK and shows the global label.
    if (!"".equals(actionScope.getText())) { //$NON-NLS-1$
      scopeStatus = actionPathChanged(actionScope.getText());  
      actionScope.setStatus(""); //$NON-NLS-1$
    } else {
      scopeStatus = new StatusInfo();
      actionScope.setStatus(Messages.label_global);
    }
      // Key, type and path are always validated, even when empty, so their own checks decide
      // whether an empty value passes.
      keyStatus = nameChanged(key);
      typeStatus = typeNameChanged(type, false);
      pathStatus = pathChanged(path);
      // Handler and bundle, when filled, are both validated as type names.
      if (!"".equals(handler.getText())) { //$NON-NLS-1$
        handlerStatus = typeNameChanged(handler, false);
      } else {
        handlerStatus = new StatusInfo();
      }
      if (!"".equals(bundle.getText())) { //$NON-NLS-1$
        bundleStatus = typeNameChanged(bundle, false);
      } else {
        bundleStatus = new StatusInfo();
      }

    doStatusUpdate();
  }
  
  protected void listAdapterSelectionChanged(DialogField field) {
  }
  
  /**
   * Picks the branch by comparing the field's identity. Each branch writes its choice with
   * setText, which fires the adapter and revalidates; a null choice leaves the text as it is.
   */
  protected void typePageChangeControlPressed(DialogField field) {
    if (field == projectModuleName)
      chooseStrutsModuleRef(1);
    
    if (field == actionScope) {
      // Lists the actions of the current module name; only the chosen element's path attribute is
      // copied.
      ActionSelectionDialog dialog = new ActionSelectionDialog(
        getShell(),
        moduleName.getText(),
        1
      );
      dialog.open();
      if (dialog.getConfig() != null) {
        actionScope.setText(
          ((StrutsModelElement)dialog.getConfig()).getPathAttr().getValue()
        );
      }
    } 
    
    if (field == type) {
      // Type and handler share the same type chooser and store the fully qualified name.
      IType choosed = chooseType();
      if (choosed != null) {
        type.setText(choosed.getFullyQualifiedName());
      }
    }
    
    if (field == handler) {
      IType choosed = chooseType();
      if (choosed != null) {
        handler.setText(choosed.getFullyQualifiedName());
      }
    }
    
    if (field == path) {
      // Browses the web app of the project currently selected in ProjectEclipseUtils.
      String choosed = EditorUtils.browseWebApp(
        ProjectEclipseUtils.getSelectedProject(),
        0
      );
      if (choosed != null) {
        path.setText(choosed);
      }
    }
    
    if (field == bundle) {
      MessageResourcesSelectionDialog dialog = new MessageResourcesSelectionDialog(
        getShell(),
        moduleName.getText()
      );
      dialog.open();
      if (dialog.getConfig() != null) {
        // The chosen element's key attribute becomes the bundle; without one the bundle is set to
        // "", which then validates as OK.
        StrutsModelElement element = (StrutsModelElement)dialog.getConfig();
        String txt = 
          element != null && element.getKeyAttr() != null ? 
            element.getKeyAttr().getValue() : ""; //$NON-NLS-1$
        bundle.setText(txt);
      }
    }
  }
  
  protected void typePageCustomButtonPressed(DialogField field, int index) {
  }
}
