/*
 * Builds the wizard page that collects a new module's name and its struts-config path within a
 * chosen Struts project. Typing a name fills the config path as /WEB-INF/struts-config-<name>.xml
 * until the user types a non-empty config path of their own. Each change re-checks the project and
 * the name, and whether the config file already exists, then passes the three statuses to
 * updateStatus. createControl closes the wizard when the project list is empty, or when the
 * selected project reports a Struts version below 1 and the user declines to go on.
 * NewModuleCreationWizard1_1.perform reads the name and config fields directly.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.dialogs.XmlSelectionDialog;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class NewModuleWizardPage extends NewEasyStrutsWizardPage {
    protected static String PAGE_NAME = "module";

    protected StringDialogField name;

    protected StringDialogField config;

    protected IStatus nameStatus;

    protected IStatus configStatus;

    /**
     * True while the config path should follow the name; typing in the config field sets it to
     * whether that field is now empty, so clearing the field turns the following back on.
     */
    private boolean autoFill;

    public NewModuleWizardPage() {
        super(PAGE_NAME);
        autoFill = true;
        name = new StringDialogField();
        name.setDialogFieldListener(adapter);
        name.setLabelText(Messages.label_module_name);
        config = new StringDialogField();
        config.setDialogFieldListener(adapter);
        config.setLabelText(Messages.label_config_path);
        nameStatus = new StatusInfo();
        configStatus = new StatusInfo();
    }

    private void doStatusUpdate() {
        IStatus[] status = new IStatus[] { projectNameStatus, nameStatus,
                configStatus };
        updateStatus(status);
    }

    /**
     * The name has no button, so it takes nColumns - 1 cells and an empty cell completes the row.
     */
    protected void createNameControls(Composite composite, int nColumns) {
        name.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());
    }

    protected void createConfigControls(Composite composite, int nColumns) {
        config.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(config.getTextControl(null), getMaxFieldWidth());
    }

    /**
     * Lays out the inherited setProperties list at 8 character rows high and the page's maximum
     * width, without grabbing extra vertical space.
     */
    protected void createSetPropertiesControls(Composite composite, int nColumns)
    {
        setProperties.doFillIntoGrid(composite, nColumns);
        GridData gd = (GridData) setProperties.getListControl(null)
                .getLayoutData();
        gd.heightHint = convertHeightInCharsToPixels(8);
        gd.grabExcessVerticalSpace = false;
        gd.widthHint = getMaxFieldWidth();
    }

    public void createControl(Composite parent) {
        String strutsVersion = Integer.toString(getStrutsVersion());
        setTitle(MessageFormat
                .format(
                        Messages.NewModuleWizardPage_dialog_title_struts_module_declaration,
                        strutsVersion));
        setDescription(MessageFormat
                .format(
                        Messages.NewModuleWizardPage_dialog_description_create_edit_module,
                        isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit
                                : Messages.NewActionMultipageWizardPage_common_text_create,
                        strutsVersion));
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        int nColumns = 4;
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        composite.setLayout(layout);
        createStrutsProjectsControls(getStrutsVersion(), composite, nColumns);
        createNameControls(composite, nColumns);
        createConfigControls(composite, nColumns);
        setControl(composite);
        setPageComplete(false);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                "org.eclipse.jdt.ui.new_class_wizard_page_context");
        String msg = null;
        // The user is asked whether to continue; answering no closes the wizard.
        if (hasWebProject() && getStrutsProject(false) != null
                && getStrutsProject(true).getStrutsVersion() < 1) {
            StrutsProject strutsPrj = getStrutsProject(false);

            msg = MessageFormat
                    .format(
                            Messages.NewModuleWizardPage_error_requires_struts_1_1_project,
                            strutsPrj.getName());
            if (!MessageDialog.openQuestion(null,
                    Messages.StrutsPlugin_common_error_title, msg))
                closeWizard();
        }
        // With no Struts project of this version to choose, the page reports an error and closes
        // the wizard.
        if (projectName.getItems().length == 0) {
            MessageDialog
                    .openError(
                            null,
                            Messages.StrutsPlugin_common_error_title,
                            MessageFormat
                                    .format(
                                            Messages.NewModuleWizardPage_error_cannot_locate_struts_projects,
                                            strutsVersion));
            closeWizard();
        }
    }

    public void init(IStructuredSelection iStructuredSelection) {
    }

    /**
     * Recomputes the project, name and config statuses on every change. Typing the name "admin"
     * while autoFill holds sets config to "/WEB-INF/struts-config-admin.xml". That write uses
     * setTextWithoutUpdate, so it does not trigger this method again.
     */
    protected void typePageDialogFieldChanged(DialogField field) {
        projectNameStatus = projectChanged();
        nameStatus = nameChanged(name);
        if (field == name && autoFill) {
            autoFill = true;
            config.setTextWithoutUpdate((new StringBuffer())
                    .append("/WEB-INF/struts-config-")
                    .append(name.getText())
                    .append(".xml")
                    .toString()
            );
        }
        String configFile = config.getText().trim();
        // Only an edit of the config field itself changes autoFill; auto-filled text never reaches
        // this line as the changed field.
        if (field== config) autoFill = "".equals(configFile);
        // A non-empty path is resolved under the web root of the project named in the combo. An
        // existing file gives an ERROR status naming the path, otherwise OK. An empty path leaves
        // configStatus as it was.
        if (configFile.length() > 0) {
            IWebProject webPrj = J2EECore.getDefault().getWebProject(
                    projectName.getText());
            IPath path = webPrj.getWebRootPath().append(configFile);
            IFile file = webPrj.getProject().getFile(path);
            if (file.exists())
                configStatus = new StatusInfo(
                        IStatus.ERROR,
                        MessageFormat
                                .format(
                                        Messages.NewModuleWizardPage_error_module_exists,
                                        configFile));
            else
                configStatus = new StatusInfo(IStatus.OK, "");
        }
        doStatusUpdate();
    }

    protected void listAdapterSelectionChanged(DialogField field) {
    }

    /**
     * Opens an XML chooser rooted at the web root and takes its first result. The web-root prefix
     * is cut from that file's project-relative path and a "/" is prepended. When there is no
     * result, the exception is caught and config stays unchanged. setText fires the listener, so
     * validation reruns.
     */
    protected void typePageChangeControlPressed(DialogField field) {
    	if (field == config) {
    		XmlSelectionDialog xmlSelectionDialog = new XmlSelectionDialog(getShell(), getWebProject().getWebRootPath().toString());
    		xmlSelectionDialog.open();
    		try {
	    		IFile file = (IFile) xmlSelectionDialog.getResult()[0];
				config.setText(
            		"/" + file.getProjectRelativePath().toString().substring(getWebProject().getWebRootPath().toString().length()));
    		} catch (Exception e) {}
    	}
    }

    protected void typePageCustomButtonPressed(DialogField field, int index) {

    }

    /**
     * Lets the user pick a *.xml file from the file system. A cancel returns null and leaves
     * config unchanged. A chosen path is written with setTextWithoutUpdate, so the statuses are
     * not recomputed.
     */
    private void handleStrutsConfigBrowse() {
        FileDialog dialog = new FileDialog(getShell());
        dialog.setText(config.getText());
        dialog.setFilterExtensions(new String[] { "*.xml" });
        String result = dialog.open();
        if (result != null)
            config.setTextWithoutUpdate(result);
    }

    /**
     * This page only creates modules, so it never reports edit mode and the description always
     * uses the create wording.
     */
    public boolean isEditor() {
        return false;
    }

}
