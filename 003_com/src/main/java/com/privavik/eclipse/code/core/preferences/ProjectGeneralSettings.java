/*
 * Reads and writes per-project general settings in a project-scoped preference node, saving each
 * change at once.
 */
package com.privavik.eclipse.code.core.preferences;

import com.privavik.eclipse.code.core.CodeCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectGeneralSettings {

    public static String PREF_REGISTER_PROJECT_ON_STARTUP = "registerProjectOnStartup";

    private final IEclipsePreferences preferences;

    public ProjectGeneralSettings( IProject project ) {
        preferences = new ProjectScope( project ).getNode( "com.privavik.eclipse.code.core" );
    }

    /**
     * Returns false when the project has never stored this key.
     */
    public boolean isRegisterProjectOnStartup() {
      return preferences.getBoolean( PREF_REGISTER_PROJECT_ON_STARTUP, false );
    }

    /**
     * Flushes right after the put so the value reaches the project's backing store without a later
     * save call.
     */
    public void setRegisterProjectOnStartup( boolean value ) {
      preferences.putBoolean( PREF_REGISTER_PROJECT_ON_STARTUP, value );
      flushPreferences();
    }

    /**
     * A failed flush is logged and swallowed, so setters never throw.
     */
    protected void flushPreferences() {
        try {
            preferences.flush();
        } catch( BackingStoreException ex ) {
            CodeCore.getDefault().log( ex );
        }
    }

}
