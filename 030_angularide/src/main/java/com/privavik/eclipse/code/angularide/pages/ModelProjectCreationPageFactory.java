/*
 * Abstract page base that adds a workspace selector bound to a model property and reads the
 * project name from the data model. The combo is kept in sync through synchHelper and registered
 * in propertyWidgetMapping, so it is validated with the other fields. The browse link adds a
 * chosen workspace to the provider's list.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public abstract class ModelProjectCreationPageFactory extends AbstractProjectCreationPageFactory {
    public ModelProjectCreationPageFactory(Composite parentControl, AbstractWelcomeDialog container, String firstPageId) {
        super(parentControl, container, firstPageId);
    }

    protected void createModelWorkspaceSelector(Composite parent, String workspacePropName) {
        Label workSpaceLabel = UIHelper.createRegularLabel(parent, SWT.LEFT, toolkit, "Workspace:");
        GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        workSpaceLabel.setLayoutData(data);

        Combo workspaceCombo = UIHelper.createCombo(parent, SWT.NONE);
        workspaceCombo.setTextLimit(255);

        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        workspaceCombo.setLayoutData(data);

        // Requires initDataModel to have run, since synchHelper is created there. Registering the
        // combo lets propertyChanged validate and mark it.
        synchHelper.synchCombo(workspaceCombo, workspacePropName, null);
        propertyWidgetMapping.put(workspacePropName, workspaceCombo);
        drawRedBorder(workspaceCombo);

        ImageHyperlink browseHyperlink = toolkit.createImageHyperlink(parent, SWT.NONE);
        browseHyperlink.setImage(StartupUtil.getBrowseIcon());
        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(
                browseHyperlink);

        data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        browseHyperlink.setLayoutData(data);
        browseHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                String selected = StartupUtil.requestAddWorkspace(parent.getShell());
                // Null means no workspace was chosen, and nothing changes.
                if (selected != null) {
                    workspaceCombo.setText(selected);
                    // The combo text is set first, then the provider is told about the new
                    // workspace_list entry.
                    provider.updateModel("workspace_list", selected, true);
                }
            };
        });
    }

    protected String getProjectName() {
        Object obj = model.getProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
        // An unset name yields an empty string, so the progress message then ends right after
        // "project ".
        if (obj != null) {
            return obj.toString();
        }
        return "";
    }
}
