/*
 * Launch shortcut base that turns a selection or an editor into a workspace resource, then picks a
 * launch configuration of one fixed type for it. Configurations that the subclass accepts as
 * suitable are gathered: none leads to a new one from createLaunchConfig, one is used directly,
 * and several are resolved by the most recently used entry or else a list dialog. The chosen
 * configuration goes through preLaunchValidate; an error message opens an error box, otherwise a
 * background Job launches the result of customizeLaunchConfig.
 */
package com.privavik.eclipse.code.localwebserver.ui.launching;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.localwebserver.ui.LocalWebServerUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ListDialog;

public abstract class AbstractLaunchShortcut implements ILaunchShortcut {

    /**
     * Resolved once in the constructor from the launch configuration type id.
     */
    private ILaunchConfigurationType launchConfigurationType;

    public AbstractLaunchShortcut(String launchConfigId) {
        launchConfigurationType = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType(launchConfigId);
        // Checked only when assertions are enabled; otherwise a bad id leaves the field null.
        assert launchConfigurationType != null;
    }

    public ILaunchConfigurationType getLaunchConfigurationType() {
        return launchConfigurationType;
    }

    public void launch(ISelection selection, String mode) {
        // Nothing happens when the selection does not resolve to a resource.
        IResource res = PlatformUIUtil.extractSelection(selection);
        if (res == null) {
            return;
        }
        launch(res, mode);
    }

    protected abstract boolean isSuitableConfig(ILaunchConfiguration config,
            IResource res, String mode) throws CoreException;

    /**
     * Returns null when the configuration may be launched, or an error message to show to the
     * user.
     */
    public abstract String preLaunchValidate(ILaunchConfiguration config,
            String mode);

    protected abstract ILaunchConfiguration createLaunchConfig(IResource res,
            String mode);

    public void launch(IResource res, String mode) {
        List<ILaunchConfiguration> existingConfigs = new ArrayList<ILaunchConfiguration>();
        try {
            for (ILaunchConfiguration lc : DebugPlugin.getDefault()
                    .getLaunchManager()
                    .getLaunchConfigurations(launchConfigurationType)) {
                if (isSuitableConfig(lc, res, mode)) {
                    existingConfigs.add(lc);
                }
            }
        } catch (CoreException e1) {
            // A failure while listing is logged, and the configurations collected before it are
            // still used.
            LocalWebServerUIPlugin.getDefault().log(e1);
        }
        LaunchConfigurationManager lcm = DebugUIPlugin
                .getDefault().getLaunchConfigurationManager();
        ILaunchConfiguration config;
        if (existingConfigs.isEmpty()) {
            // May return null, and then nothing is launched.
            config = createLaunchConfig(res, mode);
        } else if (existingConfigs.size() == 1) {
            config = existingConfigs.get(0);
        } else {
            // use dialog to get config to launch
            ILaunchGroup group = lcm.getLaunchGroup(launchConfigurationType,
                    mode);
            // Prefers the most recently used of the suitable configurations for this launch group
            // before asking the user.
            ILaunchConfiguration returnconfig = lcm.getMRUConfiguration(
                    existingConfigs, group, res);
            if (returnconfig == null) {
                ListDialog dialog = new ListDialog(
                        PlatformUIUtil.getActiveShell());
                dialog.setInput(existingConfigs);
                dialog.setContentProvider(ArrayContentProvider.getInstance());
                dialog.setLabelProvider(
                        DebugUIPlugin.getDefaultLabelProvider());
                dialog.setMessage(
                        "Select config to launch the project with");
                dialog.open();
                Object[] result = dialog.getResult();
                // A cancelled dialog gives no result, so config stays null and no launch happens.
                if (result != null && result.length > 0) {
                    config = (ILaunchConfiguration) result[0];
                } else {
                    config = null;
                }
            } else {
                config = returnconfig;
            }
        }
        if (config != null) {
            final ILaunchConfiguration lc = config;
            String validationErrorMsg = preLaunchValidate(lc, mode);
            if (validationErrorMsg != null) {
                MessageBox dialog = new MessageBox(
                        PlatformUIUtil.getActiveShell(),
                        SWT.ICON_ERROR | SWT.OK | SWT.CANCEL);
                dialog.setText(
                        "Launch Error");
                dialog.setMessage(
                        "Errors detected in "
                                + lc.getName()
                                + " launch configuration, please correct these errors before proceeding.\n\n"
                                + validationErrorMsg);
                int result = dialog.open();
                // OK opens the launch configuration dialog on this configuration so the errors can
                // be fixed; Cancel just closes the box.
                if (result == SWT.OK) { // Launch Configurations...
                    DebugUITools.openLaunchConfigurationDialog(
                            PlatformUIUtil.getActiveShell(), lc,
                            "org.eclipse.debug.ui.launchGroup.debug", null);
                }
            } else {
                // The launch runs off the UI thread; a CoreException becomes an ERROR status on
                // the Job instead of being thrown.
                new Job(
                        "Launching JavaScript debug session...") {
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            customizeLaunchConfig(lc).launch(mode, monitor);
                            return Status.OK_STATUS;
                        } catch (CoreException ex) {
                            return new Status(IStatus.ERROR,
                                    LocalWebServerUIPlugin.PLUGIN_ID,
                                    ex.getMessage(), ex);
                        }
                    }
                }.schedule();
            }
        }
    }

    /**
     * Hook for subclasses to adjust the configuration just before launch; by default it is
     * returned unchanged.
     */
    protected ILaunchConfiguration customizeLaunchConfig(ILaunchConfiguration lc) {
        return lc;
    }

    public void launch(IEditorPart editor, String mode) {
        if (editor.getEditorInput() == null) {
            return;
        }
        // Editor inputs that do not adapt to a workspace resource are ignored.
        IResource res = editor.getEditorInput()
                .getAdapter(IResource.class);
        if (res != null)
            launch(res, mode);
    }
}
