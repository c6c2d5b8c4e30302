/*
 * Starts or restarts the selected servers in the run or debug mode given at construction, and
 * launches selected projects through the workbench launch shortcuts. The mode picks the icon and
 * command id once, while each selection change relabels the action as Start or Restart. Servers
 * are handled one after another in the background job, but a project ends the loop after its
 * launch.
 */
package com.privavik.eclipse.code.server.ui.server.internal.action;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;

import java.util.List;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.ui.internal.ImageResource;

public class StartServerAction extends AbstractServerAction {
    protected String launchMode;

    public StartServerAction(Shell shell, ISelectionProvider selectionProvider,
            String launchMode) {
        super(shell, selectionProvider, "start");
        this.launchMode = launchMode;
        // Only the two standard modes set an icon and command id; any other mode leaves both
        // unset.
        if (launchMode == ILaunchManager.RUN_MODE) { 
            setImageDescriptor(ImageResource.getImageDescriptor("IMG_ELCL_START"));
            setActionDefinitionId("org.eclipse.wst.server.run");
        } else if (launchMode == ILaunchManager.DEBUG_MODE) { 
            setImageDescriptor(ImageResource
                    .getImageDescriptor("IMG_ELCL_START_DEBUG"));
            setActionDefinitionId("org.eclipse.wst.server.debug");
        }
        try {
            // Sets the initial enablement and label. A selection that is not structured throws
            // here, which leaves the action disabled with its default text.
            selectionChanged((IStructuredSelection) selectionProvider
                    .getSelection());
        } catch (Exception e) {
        }
    }

    private void updateText(IStructuredSelection sel) {
        // Restart wording needs a non-empty selection in which every item is a restartable server.
        // Example: one restartable server plus one that can only start, or a project, gives Start
        // wording.
        boolean allRestart = !sel.isEmpty();
        for (Object item : sel.toArray()) {
            allRestart &= (item instanceof INodejsProjectServer && ((INodejsProjectServer) item)
                    .canRestart(launchMode));
        }
        if (launchMode == ILaunchManager.RUN_MODE) { 
            if (allRestart) {
                setText("Restart Server");
                setToolTipText("Restart Server");
            } else {
                setText("Start Server");
                setToolTipText("Start Server");
            }
        } else if (launchMode == ILaunchManager.DEBUG_MODE) {
            if (allRestart) {
                setText("Restart Server in Debug Mode");
                setToolTipText("Restart Server in Debug Mode");
            } else {
                setText("Start Server in Debug Mode");
                setToolTipText("Start Server in Debug Mode");
            }
        }
    }

    @Override
    public void selectionChanged(IStructuredSelection sel) {
        super.selectionChanged(sel);
        updateText(sel);
    }

    @Override
    public boolean accept(INodejsProject serverCandidate) {
        // Every project is accepted, so a project selection always enables the action.
        return true;
    }

    public boolean accept(INodejsProjectServer server) {
        if (!server.canStart(launchMode) && !server.canRestart(launchMode))
            return false;
        return true;
    }

    public boolean perform(final INodejsProjectServer server) {
        // Start is preferred when both are possible; restart is used only when start is not.
        if (server.canStart(launchMode)) {
            server.start(launchMode);
        } else if (server.canRestart(launchMode)) {
            server.restart(launchMode);
        }
        return true;
    }

    @Override
    public boolean perform(INodejsProject serverCandidate) {
		// Launches every shortcut for the project whose id begins with com.privavik.eclipse.code,
		// passing the project as the selection together with this action's mode.
		List<LaunchShortcutExtension> list = DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchShortcuts(serverCandidate.getProject()); 
		for(LaunchShortcutExtension ext : list)
			if(ext.getId().startsWith("com.privavik.eclipse.code"))
				ext.launch(new StructuredSelection(serverCandidate.getProject()), launchMode);
		// False stops the run loop after this project.
		return false;
	}

}
