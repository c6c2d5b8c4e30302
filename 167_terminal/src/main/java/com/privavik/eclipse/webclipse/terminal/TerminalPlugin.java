/*
 * Plug-in activator for the terminal. On start it records the bundle and the static singleton,
 * then schedules a background job that starts the terminal process manager, so start returns
 * without waiting for it. On stop it stops all project watches and then clears the singleton and
 * the bundle. Static helpers return folders and create them when missing: a per-project settings
 * folder under the plug-in state location, and a .webclipse folder in the user's home. They also
 * answer whether the terminal is available on the current platform.
 */
package com.privavik.eclipse.webclipse.terminal;

import com.privavik.eclipse.core.AbstractPrivavikUIPlugin;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.webclipse.terminal.internal.session.TerminalProcessesManager;
import com.privavik.eclipse.webclipse.terminal.watchservice.WatchProjectService;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class TerminalPlugin extends AbstractPrivavikUIPlugin {

    public static final String PLUGIN_ID = "com.privavik.eclipse.webclipse.terminal"; //$NON-NLS-1$

    public static final String IMG_TERMINAL_IDLE = "icons/terminal-idle16.png"; //$NON-NLS-1$
    public static final String IMG_TERMINAL_RUN = "icons/terminal-run16.png"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop, so getDefault returns null outside that window.
     */
    private static TerminalPlugin plugin;

    private IEclipsePreferences preferences;

    private Bundle bundle;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        bundle = context.getBundle();
        plugin = this;

        new Job("Init plugin") { //$NON-NLS-1$

            {
                // A system job does not appear in the user's progress views.
                setSystem(true);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                TerminalProcessesManager.start();
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        WatchProjectService.stopWatchingAll();
        plugin = null;
        bundle = null;
        super.stop(context);
    }

    public static TerminalPlugin getDefault() {
        return plugin;
    }

    /**
     * The plug-in must be started, because getDefault must be non-null here. For a project named
     * app, the result is <state location>/ProjectSettings/app, created with any missing parent
     * folders if it does not exist yet.
     */
    public static IPath getProjectsSettingsPath(IProject iProject) {
        IPath defaultLocation = new Path(getDefault().getStateLocation().toOSString()).append("ProjectSettings");
        IPath projectDir = defaultLocation.append(iProject.getName());
        if (!projectDir.toFile().exists())
            projectDir.toFile().mkdirs();
        return projectDir;
    }

    /**
     * Returns <user.home>/.webclipse and creates it, along with any missing parents, if it does
     * not exist.
     */
    public static File getWebclipseStorage() {
        File f = new File(System.getProperty("user.home"), ".webclipse");
        if (!f.exists())
            f.mkdirs();
        return f;
    }

    public static boolean isAvailable() {
        return isAvailable(false);
    }

    /**
     * On a platform where isWebclipse is false this is always true. Otherwise the result of
     * vU.BPW__111164asdlkfjw2asl_23(showMessage, false) is returned.
     */
    public static boolean isAvailable(boolean showMessage) {
        return PlatformUtil.isWebclipse() ? vU.BPW__111164asdlkfjw2asl_23(showMessage,
                false) : true;
    }

    /**
     * The instance-scope node named after the bundle's symbolic name is looked up on first use and
     * cached for later calls.
     */
    public IEclipsePreferences getPreferences() {
        if (preferences == null) {
            preferences = InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
        }
        return preferences;
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        // Registers both icon paths declared above.
        addImagesToRegistry(reg, new String[] {
                IMG_TERMINAL_IDLE,
                IMG_TERMINAL_RUN });
    }

}
