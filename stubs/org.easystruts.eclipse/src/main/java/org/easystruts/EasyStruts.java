// Stand-in for the EasyStruts library (no registry serves it): the Struts capability preferences, i.e. which Struts
// jars and tag libraries (TLDs) a project gets for each Struts version and whether Add Struts Capabilities copies them.
package org.easystruts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

public final class EasyStruts {

	/** The preference node of the EasyStruts plug-in. */
	public static final String PREFERENCE_NODE = "org.easystruts.eclipse"; //$NON-NLS-1$

	private static final Pref PREF = new Pref();

	private EasyStruts() {
	}

	public static Pref getPref() {
		return PREF;
	}

	/** The capability preferences; a version index is 0 = Struts 1.0, 1 = 1.1, 2 = 1.2. */
	public static final class Pref {

		public static final String COPY_STRUTS_LIB = "copyStrutsLib"; //$NON-NLS-1$
		public static final String COPY_STRUTS_TLD = "copyStrutsTld"; //$NON-NLS-1$
		public static final String STRUTS_LIB_PATH = "strutsLibPath1."; //$NON-NLS-1$
		public static final String STRUTS_TLDS = "strutsTlds1."; //$NON-NLS-1$

		private Pref() {
		}

		/**
		 * Whether the Struts jars are copied into a project that gets Struts support (default no: no Struts jars come
		 * with the stand-in, so none are set until the user names them).
		 */
		public boolean getCopyStrutsLibPath() {
			return node() != null && node().getBoolean(COPY_STRUTS_LIB, false);
		}

		/** Whether the Struts TLDs are copied into a project that gets Struts support (default no, as the jars). */
		public boolean getCopyStrutsTldPath() {
			return node() != null && node().getBoolean(COPY_STRUTS_TLD, false);
		}

		/** The jar files of the Struts version (a list separated by the path separator); none when unset. */
		public String[] getStrutsLibPath(int version) {
			return split(node() == null ? "" : node().get(STRUTS_LIB_PATH + version, "")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** The TLD files of the Struts version; none when unset. */
		public String[] getStrutsTlds(int version) {
			return split(node() == null ? "" : node().get(STRUTS_TLDS + version, "")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** The preferences of the running platform; null without one (the defaults hold). */
		private static Preferences node() {
			return Platform.isRunning() ? InstanceScope.INSTANCE.getNode(PREFERENCE_NODE) : null;
		}

		private static String[] split(String list) {
			List<String> items = new ArrayList<String>();
			StringTokenizer tokens = new StringTokenizer(list, File.pathSeparator);
			while (tokens.hasMoreTokens())
				items.add(tokens.nextToken());
			return items.toArray(new String[items.size()]);
		}
	}
}
