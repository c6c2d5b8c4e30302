package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Page for one forward entry of a list (an action's forwards): a name, unique in the list, a path of the web
 * application and whether it redirects.
 */
public class ForwardDialogPage extends ConfigDialogPage {
    private StringDialogField name;
    private StringButtonDialogField path;
    private SelectionButtonDialogField redirect;
    private ForwardConfig config;

    public ForwardDialogPage(ForwardConfig forwardConfig, ListDialogField fProperties, boolean editMode) {
        super((editMode ? Messages.dialog_title_edit_forward : Messages.dialog_title_new_forward), forwardConfig, fProperties, editMode);
        setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor("9")); //$NON-NLS-1$
        this.config = forwardConfig;
        name = new StringDialogField();
        name.setDialogFieldListener(adapter);
        name.setLabelText(Messages.common_label_name);
        path = new StringButtonDialogField(adapter);
        path.setDialogFieldListener(adapter);
        path.setLabelText(Messages.common_label_path);
        path.setButtonLabel(Messages.common_button_browse);
        redirect = new SelectionButtonDialogField(SWT.CHECK);
        redirect.setDialogFieldListener(adapter);
        redirect.setLabelText(Messages.button_redirect);
    }

    public void createControl(Composite parent) {
        int nColumns = 4;
        Composite composite = super.createControl(parent, nColumns);
        name.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());
        path.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());
        redirect.doFillIntoGrid(composite, nColumns);
        name.setTextWithoutUpdate(getString(config.getName()));
        path.setTextWithoutUpdate(getString(config.getPath()));
        redirect.setSelection(config.getRedirect());
        setControl(composite);
        getShell().setText(getTitle());
        name.setFocus();
    }

    /** 0 when the entry is fine, 1 when name or path is empty, 2 when another forward of the list has the name. */
    static int validate(String forwardName, String forwardPath, ListDialogField list, int selectedIndex) {
        if (forwardName.trim().length() == 0 || forwardPath.trim().length() == 0)
            return 1;
        for (int i = 0; list != null && i < list.getSize(); i++)
            if (i != selectedIndex && list.getElement(i) instanceof ForwardConfig
                    && forwardName.trim().equals(((ForwardConfig) list.getElement(i)).getName()))
                return 2;
        return 0;
    }

    protected void typePageDialogFieldChanged(DialogField field) {
        int errorCode = validate(name.getText(), path.getText(), attributeList, selectedIndex);
        Button btn = getDialog().getOKButton();
        if (btn != null)
            btn.setEnabled(errorCode == 0);
        if (errorCode == 2)
            setMessage(Messages.NewForwardWizardPage_error_forward_already_exists, IMessageProvider.ERROR);
        else
            setMessage(null, IMessageProvider.NONE);
    }

    protected void typePageChangeControlPressed(DialogField field) {
        if (field == path) {
            String choosed = EditorUtils.browseWebApp(ProjectEclipseUtils.getSelectedProject(), 0);
            if (choosed != null)
                path.setText(choosed);
        }
    }

    protected void typePageCustomButtonPressed(DialogField field, int index) {
    }

    protected void listAdapterSelectionChanged(DialogField field) {
    }

    protected ConfigWriter getConfig() {
        if (config == null)
            config = new ForwardConfig();
        return config;
    }

    protected void update() {
        if (config == null)
            config = new ForwardConfig();
        config.setName(name.getText().trim());
        config.setPath(path.getText().trim());
        config.setRedirect(redirect.isSelected());
    }
}
