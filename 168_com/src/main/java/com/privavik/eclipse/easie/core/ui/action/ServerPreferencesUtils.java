package com.privavik.eclipse.easie.core.ui.action;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Reads the launch settings that several preference pages and launchers share.
 */
public class ServerPreferencesUtils {

    /**
     * The name of the JDK the server runs on: the one the preferences name, else the workspace's
     * default JRE; <code>null</code> when neither is set.
     */
    public static String getJDKInstallationName(IPreferenceStore thePreferences) {
        String name = thePreferences.getString(EASIEConstant.JDK_INSTALLATION_NAME_KEY);
        if (name != null && name.trim().length() > 0) {
            return name.trim();
        }
        IVMInstall vm = JavaRuntime.getDefaultVMInstall();
        return vm == null ? null : vm.getName();
    }

    /**
     * Saves a launch configuration that starts the server (with the settings the page just applied)
     * and opens the run or debug launch dialog on it, as START_IS_DEBUG says, for the user to adjust.
     */
    public static void openCustomLaunchConfigurationDialog(Shell theShell, PrivavikPlugin thePlugin,
            IPreferenceStore thePreferences, IAppServer theServer) {
        try {
            ILaunchConfigurationWorkingCopy config = theServer.createLaunchConfiguration();
            ILaunchConfiguration saved = config.doSave();
            DebugUITools.openLaunchConfigurationDialogOnGroup(theShell, new StructuredSelection(saved),
                    thePreferences.getBoolean(EASIEConstant.START_IS_DEBUG_KEY) ? IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP
                            : IDebugUIConstants.ID_RUN_LAUNCH_GROUP);
        } catch (PrivavikCoreException e) {
            thePlugin.log(e);
            MessageDialog.openError(theShell, theServer.getName(), e.getMessage());
        } catch (CoreException e) {
            MessageDialog.openError(theShell, theServer.getName(), e.getMessage());
        }
    }

    private ServerPreferencesUtils() {
    }
}
