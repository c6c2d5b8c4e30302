/*
 * Models the JBoss 4 server as a lazily created singleton that registers itself with the EASIE
 * core on first access. It takes its id and name from the launcher plugin's resource strings and
 * creates a JBoss4Manager to build launches. After the base checks pass, validation also writes an
 * endorsed-directory path into the server preferences.
 */
package com.privavik.eclipse.easie.jboss4;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.jboss.JBoss;
import com.privavik.eclipse.easie.jboss.JBossManager;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * JBoss 4 App Server implementation
 */
public class JBoss4 extends JBoss {

	/**
	 * Resolved when the class loads, so the plugin constructor must already have set its instance;
	 * startup() reaches this through getDefault.
	 */
	private static String DEFAULT_INST_ID = JBoss4LauncherPlugin.getInstance()
			.getResourceString("JBoss4_server_defaultinstanceid");

	private static String DEFAULT_INST_NAME = JBoss4LauncherPlugin
			.getInstance().getResourceString("JBoss4_server_defaultinstancename");

	private static JBoss4  defaultInstance;

	/**
	 * Get the default JBoss 4 server instance.
	 * 
	 * @return The default JBoss 4 server
	 */
	public static JBoss4 getDefault() {
		// Registration happens only on the first call, so later callers share one registered
		// instance.
		if (defaultInstance == null) {
			defaultInstance = new JBoss4();
			EASIECore.getDefault().registerServer(defaultInstance);
		}
		return defaultInstance;
	}

	/**
	 * @see com.privavik.eclipse.easie.core.IAppServer#getId()
	 */
	public String getId() {
		return DEFAULT_INST_ID;
	}

	/**
	 * @see com.privavik.eclipse.easie.core.IAppServer#getName()
	 */
	public String getName() {
		return DEFAULT_INST_NAME;
	}

	public PrivavikPlugin getLauncherPlugin() {
		return JBoss4LauncherPlugin.getInstance();
	}
	
	public boolean useSuffixOnExplodedDirs() {
		return true;
	}
	
	protected JBossManager createAppServerManager() {
		return new JBoss4Manager(this);
	}
	
	public String getPreferenceRoot() {
		return "com.privavik.eclipse.easie.jboss4.preferencepage"; //$NON-NLS-1$
	}

	public String getValidationMessage() {
		String retVal = super.getValidationMessage();
		// A null message means the base checks passed; for JBOSS_HOME /opt/jboss on Unix this
		// builds "/opt/jboss/lib/endorsed" wrapped in double quotes.
		if (retVal == null) {
			IPreferenceStore prefs = getServerPreferences();
			StringBuffer endorsedPath = new StringBuffer(128);
			endorsedPath.append("\"" + prefs.getString("JBOSS_HOME")); //$NON-NLS-1$ //$NON-NLS-2$
			endorsedPath.append(File.separator);
			endorsedPath.append("lib"); //$NON-NLS-1$
			endorsedPath.append(File.separator);
			endorsedPath.append("endorsed\""); //$NON-NLS-1$
			// Overwrites the key on every passing validation; STARTUP_VM_ARGS turns it into
			// -Djava.endorsed.dirs=.
			prefs.setValue(JBoss4Constant.ENDORSED_DIRS_KEY, endorsedPath.toString());
		}
		return retVal;
	}
}
