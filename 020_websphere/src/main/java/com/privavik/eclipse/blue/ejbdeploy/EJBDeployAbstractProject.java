package com.privavik.eclipse.blue.ejbdeploy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The EJB deploy (deployment code generation) settings of a project, kept in its project
 * preferences: "enabled" switches EJB deploy on for the project, every other key is an option of
 * the EJB deploy tool.
 */
public abstract class EJBDeployAbstractProject {

	public static final String PREFERENCES_NODE = "com.privavik.eclipse.blue.ejbdeploy"; //$NON-NLS-1$
	public static final String KEY_ENABLED = "enabled"; //$NON-NLS-1$

	private final IProject project;

	protected EJBDeployAbstractProject(IProject project) {
		this.project = project;
	}

	/** The project's settings node, or null when the project has no setting of its own. */
	protected IEclipsePreferences getOwnSettings() {
		IEclipsePreferences node = new ProjectScope(project).getNode(PREFERENCES_NODE);
		try {
			return node.keys().length > 0 ? node : null;
		} catch (BackingStoreException e) {
			return null;
		}
	}

	/** The settings that apply to the project (its own, or those it inherits), or null. */
	protected IEclipsePreferences getSettings() {
		return getOwnSettings();
	}

	public boolean isEjbDeployEnabled() {
		IEclipsePreferences settings = getSettings();
		return settings != null && settings.getBoolean(KEY_ENABLED, false);
	}

	/** The EJB deploy tool's options, each key given the prefix. */
	public Map<String, Object> getOptionsForClassicDeployment(String prefix) {
		Map<String, Object> result = new HashMap<String, Object>();
		IEclipsePreferences settings = getSettings();
		if (settings != null) {
			try {
				for (String key : settings.keys()) {
					if (!KEY_ENABLED.equals(key)) {
						result.put(prefix + key, settings.get(key, "")); //$NON-NLS-1$
					}
				}
			} catch (BackingStoreException e) {
				// no options readable
			}
		}
		return result;
	}
}
