package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

/**
 * Base class of the server launcher plug-ins: each holds its servers' launch settings in its
 * preference store.
 */
public class EASIEPlugin extends PrivavikPlugin {

    /** Where a plug-in is installed. */
    public class Descriptor {
        /** The root of the plug-in's bundle; icons are resolved against it. */
        public URL getInstallURL() {
            return getBundle().getEntry("/"); //$NON-NLS-1$
        }
    }

    private static EASIEPlugin defaultPlugin;

    private final Descriptor descriptor = new Descriptor();

    public EASIEPlugin() {
        defaultPlugin = this;
    }

    /** The launcher plug-in created last (for its log). */
    public static EASIEPlugin getDefault() {
        return defaultPlugin;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    /** The launcher's own start-up: called from its early start-up, where it registers its servers. */
    public void startup() throws CoreException {
    }

    /**
     * Returns <code>null</code> when the JDK that the preferences name is installed, else a
     * message that says it is not.
     */
    public String isConfigured() {
        return checkJDK(getPreferenceStore());
    }

    static String checkJDK(IPreferenceStore thePreferences) {
        String jdkName = ServerPreferencesUtils.getJDKInstallationName(thePreferences);
        if (jdkName == null || JavaVMUtility.getVMInstall(jdkName) == null) {
            return NLS.bind(Messages.Launcher_JDK_not_found, jdkName == null ? "" : jdkName); //$NON-NLS-1$
        }
        return null;
    }

    /** Whether the servers of this launcher can run on the VM: by default, when its install directory exists. */
    protected boolean isValidVM(IVMInstall theVMInstall) {
        return theVMInstall.getInstallLocation() != null && theVMInstall.getInstallLocation().exists();
    }

    /**
     * Copies the settings of a launcher family's first plug-in into a plug-in of that family that
     * has none yet, so a version-specific launcher starts from what the user already set.
     */
    protected void migratePreferencesToSubclassStoreIfNeeded(Preferences theFrom, Preferences theTo) {
        if (theFrom == null || theTo == null || theFrom == theTo || theTo.propertyNames().length > 0) {
            return;
        }
        for (String name : theFrom.propertyNames()) {
            theTo.setValue(name, theFrom.getString(name));
        }
    }
}
