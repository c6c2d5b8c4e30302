package com.privavik.eclipse.j2eedt.ui.taglib;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The default namespace prefix of each tag library, by its URI: the workspace's, or a web
 * project's own when the project is set to use its own settings. A URI with no stored prefix
 * has the default name of its TLDInfo.
 */
public class DefaultTLDNamespaceSettings {

	public static final String NODE = "com.privavik.eclipse.j2eedt.core.tldnamespaces";
	public static final QualifiedName USE_PROJECT_SETTINGS_KEY =
			new QualifiedName("com.privavik.eclipse.j2eedt.core", "tld.use_project_settings");

	public static boolean isUseProjectSettings(IProject project) {
		try {
			return project != null && "true".equals(project.getPersistentProperty(USE_PROJECT_SETTINGS_KEY));
		} catch (CoreException e) {
			return false;
		}
	}

	public static void setUseProjectSettings(IProject project, boolean use) {
		try {
			project.setPersistentProperty(USE_PROJECT_SETTINGS_KEY, use ? "true" : null);
		} catch (CoreException e) {
			// a closed project keeps what it had
		}
	}

	/** @return the node the prefixes of this project are read from and written to */
	public static IEclipsePreferences getNode(IProject project, boolean projectSettings) {
		return projectSettings && project != null ? new ProjectScope(project).getNode(NODE)
				: InstanceScope.INSTANCE.getNode(NODE);
	}

	/** @return the prefix the project uses for the tag library */
	public static String getPrefix(IProject project, TLDInfo tld) {
		return getNode(project, isUseProjectSettings(project)).get(tld.uri, tld.name);
	}

	/** @return the prefix the project uses for the tag library's URI, or null for a URI no TLDInfo knows and none is stored for */
	public static String getDefaultNamespaceForTLDURI(IProject project, String uri) {
		TLDInfo tld = TLDInfo.findByUri(uri);
		return uri == null ? null : getNode(project, isUseProjectSettings(project)).get(uri, tld == null ? null : tld.name);
	}

	/** @return the URI of the tag library whose prefix (stored, else its TLDInfo default) is the given one, or null when none has it */
	public static String getTLDURIForDefaultNamespace(IProject project, String prefix) {
		IEclipsePreferences node = getNode(project, isUseProjectSettings(project));
		try {
			for (String uri : node.keys()) {
				if (node.get(uri, "").equals(prefix))
					return uri;
			}
		} catch (org.osgi.service.prefs.BackingStoreException e) {
			// unreadable settings hold no prefix
		}
		for (TLDInfo tld : TLDInfo.TLDS) {
			if (tld.name.equals(prefix) && node.get(tld.uri, null) == null)
				return tld.uri;
		}
		return null;
	}
}
