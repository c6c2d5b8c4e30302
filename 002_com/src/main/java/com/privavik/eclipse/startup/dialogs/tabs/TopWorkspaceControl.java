/*
 * A WorkspaceControl for the top entry that chooses simpler widgets when the workspace is current,
 * locked or the default.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class TopWorkspaceControl extends WorkspaceControl{
    private boolean isDefaultWorkspace;

    public TopWorkspaceControl(WorkspaceData data, IWorkspaceChooser chooser, boolean isDefaultWorkspace, ChooseWorkspaceData launchData) {
        super(data, chooser, launchData);
        this.isDefaultWorkspace = isDefaultWorkspace;
	}
    
	@Override
	protected WorkspaceNameControl createWorkspaceNameControl(Composite parent, FormToolkit toolkit) {
        // A current or locked workspace gets a plain name control; any other gets a clickable
        // WorkspaceNameLink.
        if(data.isCurrentWorkspace() || WorkspaceDataProvider.isLocked(data)){
            return new WorkspaceNameControl(parent, data, toolkit, chooser,  40,true);
        }
		return new WorkspaceNameLink("WorkspaceTab", parent, data, toolkit, chooser, 40, true); //$NON-NLS-1$
	}

	@Override
	protected Control createDefaultLink(Composite parent, final FormToolkit toolkit) {
		// An empty label keeps the default-link slot in the layout while offering no action.
		if(isDefaultWorkspace || WorkspaceDataProvider.isLocked(data)){
			return toolkit.createLabel(parent, ""); //$NON-NLS-1$
		}
		return super.createDefaultLink(parent, toolkit);
	}
}
