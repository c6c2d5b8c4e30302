package com.privavik.eclipse.core.librarymgmt;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaModelManager;

public class MEClasspathContainerManager {
	public static final String MELIB_ID_PREFIX1 = "melibrary";
	public static final String MELIB_ID_PREFIX2 = "com.privavik.eclipse";
	public static final String MELIB_ID_PREFIX = MELIB_ID_PREFIX1 + "." + MELIB_ID_PREFIX2;
	public static final String MELIB_PREF_CPSUFFIX = "classpath";
	public static final String MELIB_PREF_CPDESCRIPTION = "description";
	public static final String MELIB_PREF_CPVARNAME = "classpath-variable";

	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	/** Placeholder project (backed by a non-existing workspace project), created lazily **/
	public static IJavaProject javaProject;

	/**
	 * The placeholder is the first project name that does not exist in the workspace:
	 * "####internal", then "####internal1", "####internal11", and so on. It is cached in the
	 * static field, so every later container lookup and rebind uses the same project.
	 */
	public static IJavaProject getPlaceholderProject() {
		if (MEClasspathContainerManager.javaProject == null) {
			String name = "####internal";
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			while (MEClasspathContainerManager.javaProject == null) {
				IProject project = root.getProject(name);
				if (!project.exists())
					MEClasspathContainerManager.javaProject = JavaCore.create(project);
				name += '1';
			}
		}
		return MEClasspathContainerManager.javaProject;
	}

	/** Tracks plugins whose preferences already have our listener attached **/
	private static HashSet prefListenerPlugins = new HashSet();
	
	private static IPropertyChangeListener listener = new IPropertyChangeListener () {
			public void propertyChange (PropertyChangeEvent event) {
				String prefKey = event.getProperty();
				// Keys that carry the prefix but do not end in "classpath", such as description
				// keys, get null from fromPreferenceKey and are only logged.
				if (prefKey.startsWith(MEClasspathContainerManager.MELIB_ID_PREFIX)) {
					// we want to process changes to classpath settings
					try {
						ContainerIdInterpreter interp 
						= ContainerIdInterpreter.fromPreferenceKey(prefKey);
						if (interp != null) {
							// Rereads the container from the changed preferences and rebinds it in
							// every project that uses it.
							updateMEClasspathContainer(interp.getContainerId());
						} else {
							CommonCore.getDefault().log("Invalid prefKey for myeclipse library '" + prefKey);
						}
					} catch (JavaModelException ex) {
						CommonCore.getDefault().log("Exception while processing pref change: " + prefKey, ex);
					}
				}
			}
	};

	/**
	 * @param theId
	 * @return the MEClasspathContainer with the given id.
	 */
	public static MEClasspathContainer findMEContainerById(String theId) {
		MEClasspathContainer container = null;
		try {
			// This assumes whatever JDT returns at this path is an MEClasspathContainer. A
			// JavaModelException gives null.
			container = (MEClasspathContainer)JavaCore.getClasspathContainer(new Path(theId), 
					getPlaceholderProject());
		} catch (JavaModelException e) {
			// do not throw this exception
		}
		return container;
	}

	/**
	 * @return array of strings with the ids of the myeclipse library
	 * containers registered on the classpath
	 */
	public static String[] getMEClasspathContainerIds() {
		String[] containerIds = JavaModelManager.getRegisteredContainerIDs();
		if (Util.isNullOrEmpty(containerIds)) {
			return EMPTY_STRING_ARRAY;
		} else {
			ArrayList idList = new ArrayList(containerIds.length);
			for (int i = 0; i < containerIds.length; i++) {
				String containerId = containerIds[i];
				// Only registered ids that begin with "melibrary.com.privavik.eclipse" are kept.
				if (containerId.startsWith(MELIB_ID_PREFIX)) {
					idList.add(containerId);
				}
			}
			return idList.isEmpty() ? EMPTY_STRING_ARRAY : (String[])idList.toArray(new String[idList.size()]);
		}
	}

	/**
	 * Returns IClasspathEntries that were marked as myeclipse Containers. The
	 * container ID (retrieve with IClasspathEntry.getPath().toString()) is likely to be
	 * a MyEclipse Container (inspect ID to confirm.)
	 * @param theJavaProject
	 * @return array of IClasspathEntry's that have been identified as myeclipse Containers.
	 * Note: we won't complain if we find a bogus ID or classpath-variable, etc.
	 */
	public static IClasspathEntry[] getProjectMEClasspathContainers (IJavaProject theJavaProject) {
		IClasspathEntry[] cpEntries = (IClasspathEntry[])null;
		try {
			cpEntries = theJavaProject.getRawClasspath();
		} catch (JavaModelException ex) {
			CommonCore.getDefault().log(ex);
			// fall thru  w return empty array
		}
		if (Util.isNullOrEmpty(cpEntries))
			return new IClasspathEntry[0];
		ArrayList cpeList = new ArrayList(cpEntries.length);
		for (int i = 0; i < cpEntries.length; i++) {
			IClasspathEntry cpEntry = cpEntries[i];
			// Only container entries whose path has the ME prefix are returned. Other kinds of
			// entries are never included.
			if (cpEntry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
				String cpPath = cpEntry.getPath().toString();
				if (cpPath.startsWith(MELIB_ID_PREFIX)) {
					cpeList.add(cpEntry);
				}	
			}
		}
		return (IClasspathEntry[])cpeList.toArray(new IClasspathEntry[cpeList.size()]);
	}

	public static String[] getProjectMEClasspathContainerIds (IJavaProject theJavaProject) {
		IClasspathEntry[] cpEntries = getProjectMEClasspathContainers(theJavaProject);
		if (Util.isNullOrEmpty(cpEntries))
			return MEClasspathContainerManager.EMPTY_STRING_ARRAY;
		ArrayList idList = new ArrayList(cpEntries.length);
		for (int i = 0; i < cpEntries.length; i++) {
			IClasspathEntry cpEntry = cpEntries[i];
			String cpPath = cpEntry.getPath().toString();
			idList.add(cpPath);
		}
		return idList.isEmpty() ? EMPTY_STRING_ARRAY : (String[])idList.toArray(new String[idList.size()]);
	}

	public static String[] getMissingMEClasspathContainerIds(IJavaProject theJavaProject) {
		IClasspathEntry[] cpEntries = getProjectMEClasspathContainers(theJavaProject);
		MEClasspathContainer[] missingCPEntries = getMissingMEClasspathContainers(cpEntries);
		String[] ids = new String[missingCPEntries.length];
		for (int i = 0; i < missingCPEntries.length; i++) {
			ids[i] = missingCPEntries[i].getPath().toString();
		}
		// The ids are sorted so callers get a stable, alphabetical list.
		Arrays.sort(ids);
		return ids;
	}

	/**
	 * Returns the ids of myeclipse library Containers are available in the IDE
	 * that are not currently used on the classpath.
	 * @param currentEntries
	 * @return the ids of the unused containers
	 */
	public static String[] getMissingMEClasspathContainerIds (IClasspathEntry[] currentEntries) {
		String[] meContainerLibIds = MEClasspathContainerManager.getMEClasspathContainerIds();
		// With no current entries, every registered ME container id counts as missing.
		if (Util.isNullOrEmpty(currentEntries))
			return meContainerLibIds;
		ArrayList usedMEIds = new ArrayList(currentEntries.length);
		for (int i = 0; i < currentEntries.length; i++) {
			IClasspathEntry curr = currentEntries[i];
			if (curr.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
				String cpPath = curr.getPath().toString();
				if (cpPath.startsWith(MELIB_ID_PREFIX)) {
					usedMEIds.add(cpPath);
				}
			}
		}
		ArrayList meContainerLibList = new ArrayList(Arrays.asList(meContainerLibIds));
		// removeAll drops every occurrence of an id that is already on the classpath.
		meContainerLibList.removeAll(usedMEIds);
		String[] listElements = meContainerLibList.isEmpty() ? EMPTY_STRING_ARRAY : (String[])meContainerLibList.toArray(new String[meContainerLibList.size()]);
		return listElements;
	}

	public static MEClasspathContainer[] getMissingMEClasspathContainers(IClasspathEntry[] currentEntries) {
		String[] missingCPIds = getMissingMEClasspathContainerIds(currentEntries);
		if (missingCPIds == null || missingCPIds.length == 0)
			return new MEClasspathContainer[0];
		MEClasspathContainer[] containers = new MEClasspathContainer[missingCPIds.length];
		for (int i = 0; i < missingCPIds.length; i++) {
			containers[i] = MEClasspathContainerManager.findMEContainerById(missingCPIds[i]);
		}
		return containers;
	}

	/**
	 * Creates a new MEClasspathContainer instance using the current
	 * preference value for this library container id.
	 * @param theContainerId
	 * @return MEClasspathContainer instance
	 */
	public static MEClasspathContainer newMEClasspathContainer(String theContainerId) throws CoreException {
		return newMEClasspathContainer(theContainerId, false);
	}

	public static MEClasspathContainer newMEClasspathContainer(String theContainerId,
			boolean shouldLoadDefault) throws CoreException {
		ContainerIdInterpreter interp = new ContainerIdInterpreter(theContainerId);
		Plugin plugin = Platform.getPlugin(interp.getPluginId());
		registerListenerIfNeeded (plugin);
		// With shouldLoadDefault, the container is built from the default preference value instead
		// of the current one.
		String encodedClasspathString = shouldLoadDefault ? 
				plugin.getPluginPreferences().getDefaultString(interp.getCPPreferenceKey())
		:
			plugin.getPluginPreferences().getString(interp.getCPPreferenceKey());
		String description = null;
		if (!Util.isNullOrEmpty(interp.getDescriptionPreferenceKey())) {
			description = plugin.getPluginPreferences().getString(interp.getDescriptionPreferenceKey());
			// The stored description is used as a message key and is resolved through Messages.
			description = Messages.getString(description);
		}
		String cpVarName = plugin.getPluginPreferences().getString(interp.getCPVarNamePreferenceKey());
		return newMEClasspathContainerFromEncodedCPString (theContainerId, encodedClasspathString, description, cpVarName);
	}

	private static MEClasspathContainer newMEClasspathContainerFromEncodedCPString(String theContainerId,
			String theEncodedCPString, String description, String cpVarName) {
		MEClasspathContainer result = null;
		// An empty id or an empty classpath string produces no container (null).
		if (Util.isNullOrEmpty(theContainerId))
			return result;
		if (Util.isNullOrEmpty(theEncodedCPString)) {
			return result;
		}
		MECPContainerItem[] meEntries = parseMultiClasspathEntryString(theEncodedCPString);
		IClasspathEntry[] cpEntries = meCPContainerItems2ClasspathEntries(meEntries);
		result = new MEClasspathContainer (new Path(theContainerId),
				!Util.isNullOrEmpty(description) ? description : theContainerId, cpEntries, meEntries,
				cpVarName);
		return result;
	}

	private static MECPContainerItem[] parseMultiClasspathEntryString (String theMultiCPLibraryItemString) {
		if (Util.isNullOrEmpty(theMultiCPLibraryItemString))
			return new MECPContainerItem[0];
		String itemString = theMultiCPLibraryItemString.trim();
		// Entries are separated by ';'. Blank tokens and tokens without a library path are
		// dropped.
		StringTokenizer toker = new StringTokenizer(itemString, ";");
		ArrayList list = new ArrayList(toker.countTokens());
		while(toker.hasMoreTokens()) {
			String token = toker.nextToken();
			MECPContainerItem item = parseClasspathEntryString(token);
			if (item != null) {
				list.add(item);
			}
		}
		return (MECPContainerItem[])list.toArray(new MECPContainerItem[list.size()]);
	}

	/**
	 * Parses a single "classpath" entry from the classpath string
	 * for the container, of the form
	 * path[(src=srcPath[ javadoc=javadocPath])] or path[(javadoc=javadocPath)].
	 * @param theMECPLibraryString
	 * @return the parsed item, or null if the entry has no library path
	 */
	private static MECPContainerItem parseClasspathEntryString(String theMECPLibraryString) {
		if (Util.isNullOrEmpty(theMECPLibraryString))
			return null;
		String cpEntryString = theMECPLibraryString.trim();
		StringBuffer sb = new StringBuffer();
		String token = "";
		int startIdx = 0;
		int curIdx = 0;
		int endIdx = 0;
		boolean hasSrc = false;
		boolean hasJavadoc = false;
		// The entry's form is path[(src=srcPath[ javadoc=javadocPath])] or
		// path[(javadoc=javadocPath)]. For "a.jar(src=s.zip javadoc=doc)" this finds "(src=" at 5,
		// so the library path is "a.jar". Only a match past index 0 counts, because a path must
		// come before the parentheses.
		endIdx = cpEntryString.indexOf("(src=");
		hasSrc = endIdx > 0;
		if (endIdx < 0) {
			endIdx = cpEntryString.indexOf("(javadoc=");
			hasJavadoc = endIdx > 0;
		}
		// If neither marker was found, the whole trimmed entry is the library path.
		endIdx = endIdx > 0 ? endIdx : cpEntryString.length();
		token = cpEntryString.substring(startIdx, endIdx).trim();
		if (Util.isNullOrEmpty(token))
			return null; // we must have some sort of path as minimum
		MECPContainerItem item = new MECPContainerItem();
		item.setLibraryPath(token);
		// From here on the text starts at "(", e.g. "(src=s.zip javadoc=doc)".
		cpEntryString = cpEntryString.substring(endIdx);
		startIdx = 0;
		if (hasSrc) {
			startIdx += 5;  // skip the '(src=' cruft
			curIdx = startIdx;
			// Searching from curIdx + 1 skips the "src=" just consumed. In "(src=s.zip
			// javadoc=doc)", "javadoc=" is at 11, so endIdx is 10, the space before it. If it is
			// missing, indexOf gives -1 and endIdx becomes -2.
			endIdx = (cpEntryString.indexOf("javadoc=", curIdx + 1) - 1); // NB: endIdx MAY be less than curIdx at this point
			// A found "javadoc=" cannot give an endIdx of 1 or less, so this separates found from
			// not found.
			hasJavadoc = endIdx > 1;
			if (!hasJavadoc) { // the case when no javadoc exists
				// For "(src=s.zip)" the length is 11, so endIdx is 10 and the source path is
				// "s.zip".
				endIdx = cpEntryString.length() - 1; // the last char is ')'
			}
			token = cpEntryString.substring(startIdx, endIdx).trim();
			if (!Util.isNullOrEmpty(token))
				item.setSrcPath(token);
			// What is left is " javadoc=doc)" when javadoc follows, or just ")" when it does not.
			cpEntryString = cpEntryString.substring(endIdx);
			startIdx = 0;
		}
		startIdx = cpEntryString.indexOf("javadoc=");
		if (startIdx > -1) {
			// This skips the 8 characters of "javadoc=" and drops the final ')'. For "
			// javadoc=doc)" this is substring(9, 12), which is "doc".
			token = cpEntryString.substring(startIdx + 8 /*"javadoc=".length*/, cpEntryString.length() - 1 /*trailing )*/);
			if (!Util.isNullOrEmpty(token))
				item.setJavadocPath(token);
		}
		return item;
	}

	/**
	 * Converts array of MyEclipse Classpath items to IClasspathEntries. Eliminates items that
	 * do not have a backing file.
	 * @param items
	 * @return Array of IClasspathEntry objects that can be used by IJavaProject
	 * to construct a classpath. Items whose file is missing are not returned here.
	 */
	public static IClasspathEntry[] meCPContainerItems2ClasspathEntries (MECPContainerItem[] items) {
		if (Util.isNullOrEmpty(items))
			return new IClasspathEntry[0];
		ArrayList entries = new ArrayList(items.length);
		for (int i = 0; i < items.length; i++) {
			MECPContainerItem item = items[i];
			IClasspathEntry cpItem = item.asClasspathEntry();
			// Items whose file is missing are logged and left out, so a container can hold fewer
			// classpath entries than parsed items.
			if (!cpItem.getPath().toFile().exists()) {
				CommonCore.getDefault().log("Unable to find MEContainer jar: " + item.getLibraryPath());
			} else {
				entries.add(cpItem);
			}
		}
		return (IClasspathEntry[])entries.toArray(new IClasspathEntry[entries.size()]);
	}

	/**
	 * Returns a string representation of this ClasspathContainer that can be
	 * used as a value in the eclipse preferences' classpath/classpath-variable
	 * pair.
	 * @param theContainer
	 * @return the encoded string representation of the classpath
	 */
	public static String createContainerClasspathString (MEClasspathContainer theContainer) {
		StringBuffer buf = new StringBuffer(1024);
		IClasspathEntry[] cpEntries = theContainer.getClasspathEntries();
		return createContainerClasspathString(cpEntries, theContainer.getCPVarName());
	}

	public static String createContainerClasspathString (IClasspathEntry[] theCPEntries, String cpVarName) {
		StringBuffer buf = new StringBuffer(1024);
		boolean separatorRequired = false;
		for (int i = 0; i < theCPEntries.length; i++) {
			IClasspathEntry cpEntry = theCPEntries[i];
			MECPContainerItem mpCPEntry = MECPContainerItem.fromClasspathEntry (cpEntry, cpVarName);
			String cpString = mpCPEntry.asClasspathString();
			// The separator is only written between non-empty entry strings, so the result never
			// starts with ';' or has ";;" in it.
			if(!Util.isNullOrEmpty(cpString)) {
				if (separatorRequired) {
					buf.append(';');
				}
				buf.append(cpString);
				separatorRequired = true;
			}
		}
		return buf.toString();
	}

	public static String containerId2ClasspathPreferenceKey(String theClasspathId) {
		ContainerIdInterpreter interp = new ContainerIdInterpreter (theClasspathId);
		return interp.getCPPreferenceKey();
	}

	private static void registerListenerIfNeeded (Plugin thePlugin) {
		if (thePlugin != null 
				&& !prefListenerPlugins.contains(thePlugin)) {
			// The set keeps the listener from being added twice to the same plugin's preferences,
			// which would rebind twice per change.
			thePlugin.getPluginPreferences().addPropertyChangeListener(listener);
			prefListenerPlugins.add(thePlugin);
		}
	}

	private static void rebindClasspathEntries (MEClasspathContainer theContainer, IProgressMonitor monitor) throws JavaModelException {
		IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
		IJavaProject[] projects= JavaCore.create(root).getJavaProjects();
		IPath containerPath= theContainer.getPath();
		ArrayList affectedProjects = new ArrayList();
		// The placeholder is always included, so the container that findMEContainerById resolves
		// is replaced too. Because of this, the list is never empty.
		affectedProjects.add (MEClasspathContainerManager.getPlaceholderProject());
		for (int i= 0; i < projects.length; i++) {
			IJavaProject project= projects[i];
			IClasspathEntry[] entries= project.getRawClasspath();
			for (int k= 0; k < entries.length; k++) {
				IClasspathEntry curr= entries[k];
				if (curr.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
					if (containerPath.equals(curr.getPath())) {
						affectedProjects.add (project);
						// One matching entry is enough to mark the project as affected.
						break;
					}
				}
			}
		}
		if (!affectedProjects.isEmpty()) {
			IJavaProject[] affected = (IJavaProject[])affectedProjects.toArray(new IJavaProject[affectedProjects.size()]);
			IClasspathContainer[] containers = new IClasspathContainer[affected.length];
			// Every affected project gets the same container instance.
			Arrays.fill(containers, theContainer);
			JavaCore.setClasspathContainer(containerPath, affected, containers, monitor);		
		} else {
			if (monitor != null)
				monitor.done();
		}
	}

	public static void updateMEClasspathContainer (IPath theContainerId,
			IClasspathEntry[] theNewCPEntries) throws JavaModelException {
		ContainerIdInterpreter interp = new ContainerIdInterpreter(theContainerId.toString());
		if (interp == null)
			return;
		Plugin plugin = Platform.getPlugin(interp.getPluginId());
		String cpVarName = plugin.getPluginPreferences().getString(interp.getCPVarNamePreferenceKey());
		String encodedClasspathString = createContainerClasspathString(theNewCPEntries, cpVarName);
		// The new value is written only to preferences. Projects see it only through the listener,
		// which is attached when newMEClasspathContainer has already run for this plugin.
		plugin.getPluginPreferences().setValue(interp.getCPPreferenceKey(), encodedClasspathString);
	}


	public static void updateMEClasspathContainer (String theMEContainerId) throws JavaModelException {
		try {
			MEClasspathContainer newContainer = newMEClasspathContainer (theMEContainerId);
			if (newContainer != null)
				rebindClasspathEntries(newContainer, null);
		} catch (CoreException ex) {
			CommonCore.getDefault().log(ex);
		}
	}

	/**
	 * Utility to parse MyEclipse Classpath preference key elements
	 *
	 */
	static class ContainerIdInterpreter {
		private String containerId;
		private String pluginId;
		private String containerName;
		private String cpPreferenceKey;
		private String descriptionPreferenceKey;
		private String cpVarNamePreferenceKey;
		private boolean isValid;

		static ContainerIdInterpreter fromPreferenceKey (String theCPPrefKey) {
			/** Doing this loosely **/
			if (theCPPrefKey.startsWith(MELIB_ID_PREFIX)
					&& theCPPrefKey.endsWith(MELIB_PREF_CPSUFFIX)) {
				// The extra -1 also drops the '.' before the suffix.
				// "melibrary.com.privavik.eclipse.x.L.classpath" becomes
				// "melibrary.com.privavik.eclipse.x.L".
				String containerId = theCPPrefKey.substring(0, theCPPrefKey.lastIndexOf(MELIB_PREF_CPSUFFIX) - 1);
				return new ContainerIdInterpreter(containerId);
			} else {
				return null;
			}
		}

		ContainerIdInterpreter (String theContainerId) {
			this.containerId = theContainerId;
			int idx = theContainerId.lastIndexOf('.');
			if (idx > 0) {
				// This skips "melibrary." (10 characters) and stops at the last '.'.
				// "melibrary.com.privavik.eclipse.x.L" gives plugin id "com.privavik.eclipse.x"
				// and container name "L". With no '.' after index 0, every key stays null and
				// isValid stays false.
				this.pluginId = theContainerId.substring(MELIB_ID_PREFIX1.length() + 1, idx);
				this.containerName = theContainerId.substring(idx + 1);
				cpPreferenceKey = new StringBuffer(theContainerId).append('.').
				append(MELIB_PREF_CPSUFFIX).toString();
				descriptionPreferenceKey = new StringBuffer(theContainerId).append('.').
				append(MELIB_PREF_CPDESCRIPTION).toString();
				// The classpath-variable key is the same constant for every container of a plugin.
				// It is not derived from the container id.
				cpVarNamePreferenceKey = MELIB_PREF_CPVARNAME;
				isValid = true;
			}
		}

		public String getContainerId() {
			return containerId;
		}
		public String getPluginId() {
			return pluginId;
		}
		public String getContainerName() {
			return containerName;
		}

		public String getCPPreferenceKey() {
			return cpPreferenceKey;
		}

		public String getDescriptionPreferenceKey() {
			return descriptionPreferenceKey;
		}

		public String getCPVarNamePreferenceKey() {
			return cpVarNamePreferenceKey;
		}
	}

	/* Enforce 'utility' pattern */
	private MEClasspathContainerManager () { }
}
