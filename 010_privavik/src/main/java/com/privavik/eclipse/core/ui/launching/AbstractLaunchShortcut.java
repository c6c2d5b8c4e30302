/*
 * Launches a resource, taken from a selection or an editor, with a launch configuration of one
 * fixed type. Both entry points reduce their input to an IResource and call launch(IResource,
 * String). That method collects the existing configurations that isSuitableConfig accepts. It
 * creates one through createLaunchConfig when there are none, uses the only one, or picks among
 * several. The chosen configuration is checked by preLaunchValidate: errors offer to open the
 * launch dialog, otherwise a background Job applies customizeLaunchConfig and launches.
 */
package com.privavik.eclipse.core.ui.launching;

import com.privavik.eclipse.core.PlatformCommonUI;
import com.privavik.eclipse.core.util.PlatformUIUtil;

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
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ListDialog;

public abstract class AbstractLaunchShortcut implements ILaunchShortcut {

    private ILaunchConfigurationType launchConfigurationType;
    
    public AbstractLaunchShortcut(String launchConfigId) {
        // The type is looked up once by id; an unknown id yields null, which only the assert
        // catches, and only when assertions are enabled.
        this.launchConfigurationType = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(launchConfigId);
        
        assert launchConfigurationType != null;
    }

    public ILaunchConfigurationType getLaunchConfigurationType() {
        return launchConfigurationType;
    }

    @Override
    public void launch(ISelection selection, String mode) {
        IResource res = PlatformUIUtil.extractSelection(selection);
        // A selection that yields no resource launches nothing.
        if (res == null)
            return;
        
        launch(res, mode);
    }

    protected abstract boolean isSuitableConfig(ILaunchConfiguration configuration, IResource res, String mode) throws CoreException;

    /**
     * Returns null when the configuration may launch, or otherwise an error text that is shown to
     * the user in the message box.
     */
    public abstract String preLaunchValidate(ILaunchConfiguration config, String mode);
    
    /**
     * Called only when no existing configuration matches; a null return ends the launch silently.
     */
    protected abstract ILaunchConfiguration createLaunchConfig(IResource res, final String mode);

    public void launch(IResource res, final String mode ) {
        List<ILaunchConfiguration> existingConfigs = new ArrayList<ILaunchConfiguration>();
        try {
            for (ILaunchConfiguration lc:
                DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(launchConfigurationType)) {
                if (isSuitableConfig(lc, res, mode))
                    existingConfigs.add(lc);
            }
        } catch (CoreException e1) {
            // A failure while listing is logged, and the matches gathered so far are kept, so a
            // new configuration may be created even though matches exist.
            PlatformCommonUI.getDefault().log(e1);
        }
        
        LaunchConfigurationManager lcm = DebugUIPlugin.getDefault().getLaunchConfigurationManager();
        
        ILaunchConfiguration config;
        if (existingConfigs.isEmpty())
            config = createLaunchConfig(res, mode);
        else if (existingConfigs.size() == 1)
            config = existingConfigs.get(0);
        else {
            ILaunchGroup group = lcm.getLaunchGroup(launchConfigurationType,
                        mode);
            // With two or more matches, the most recently used one in this mode's launch group
            // wins; the list dialog appears only when that lookup returns null.
            config = lcm.getMRUConfiguration(existingConfigs, group, res);
            if (config == null) {
                ListDialog dialog = new ListDialog(PlatformUIUtil.getActiveShell());
                dialog.setInput(existingConfigs);
                dialog.setContentProvider(ArrayContentProvider.getInstance());
                dialog.setLabelProvider(DebugUIPlugin.getDefaultLabelProvider());
                dialog.setMessage("Select config to launch the project with");
                
                dialog.open();
                Object[] result = dialog.getResult();
                // Cancelling the dialog or choosing nothing leaves config null, so nothing is
                // launched.
                if (result != null && result.length > 0)
                    config = (ILaunchConfiguration) result[0];
            }
        }
        
        if (config != null) {
            final ILaunchConfiguration lc = config; 
            String validationErrorMsg = preLaunchValidate(lc, mode);
            if (validationErrorMsg != null) {
                
                MessageBox dialog = new MessageBox(PlatformUIUtil.getActiveShell(), SWT.ICON_ERROR|SWT.OK|SWT.CANCEL);
                dialog.setText("Launch Error");
                dialog.setMessage("Errors detected in " + lc.getName() + " launch configuration, please correct these errors before proceeding.\n\n" + validationErrorMsg);
                int result = dialog.open();
                // Only OK opens this configuration in the debug launch group's dialog so the user
                // can correct it; Cancel drops the launch.
                if (result == SWT.OK)
                    DebugUITools.openLaunchConfigurationDialog(PlatformUIUtil.getActiveShell(),
                                    lc,
                                    IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP, null);
            } else {
                // Launching runs in a job, off the UI thread, and a CoreException becomes the
                // job's error status instead of propagating.
                new Job("Launching JavaScript debug session...") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        customizeLaunchConfig(lc).launch(mode, monitor);
                        
                    } catch (CoreException ex) {
                        return new Status(IStatus.ERROR,"com.privavik.eclipse.ui.common.platform",ex.getMessage(),ex);
                    }
                    return Status.OK_STATUS;                        
                }
             }.schedule();
            }
        }
    }

    /**
     * Hook applied to the chosen configuration inside the job just before it launches, so
     * overrides run off the UI thread. The default launches the configuration unchanged.
     */
    protected ILaunchConfiguration customizeLaunchConfig(
                    ILaunchConfiguration lc) {
        return lc;
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
        // An editor with no input, or whose input does not adapt to IResource, is ignored.
        if (editor.getEditorInput() == null)
            return;
        
        IResource res = editor.getEditorInput().getAdapter(IResource.class);
        if (res != null)
            launch(res, mode);
    }
}
