/*
 * Collects terminal settings sent through the IEnvironmentCustomizer methods and exposes them
 * again through the IEnvironmentCustomizations getters. Contributors fill it first. Then
 * performInitialization runs the queued work, which can add further settings. Last,
 * updateEnvironment writes the variable overrides and the merged PATH into a process environment
 * map. All of these methods share the eight collections below, and nothing in the class
 * synchronizes access to them.
 */
package com.privavik.eclipse.code.terminal.plus.contributors;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.terminal.plus.contributors.internal.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Used to configure new shells
 *
 */
public class EnvironmentCustomizations implements IEnvironmentCustomizer, IEnvironmentCustomizations {
	
	/**
	 * Each prefixToPath call inserts its whole batch at index 0. Later calls therefore land ahead
	 * of earlier ones, while the order inside one batch is kept. For example, prefixToPath(a,b)
	 * followed by prefixToPath(c) gives [c,a,b].
	 */
	private List<File> pathsToPrefix=new LinkedList<File>();
	private List<File> pathsToAppend=new ArrayList<File>();
	/**
	 * Keys are stored with their exact case, and only updateEnvironment matches them
	 * case-insensitively on Windows.
	 */
	private Map<String,String> envToOverride=new HashMap<String,String>();
	private List<File> bashCompletion=new ArrayList<File>();
	private Map<String,String> bashAliases=new HashMap<String, String>();
	private List<String> linesForRCScript=new ArrayList<String>();
	private List<InitializationWork> initializationWork=new ArrayList<InitializationWork>();
	/**
	 * Additions are concatenated with no separator, so each caller must supply its own spacing.
	 */
	private StringBuffer promptAdditions=new StringBuffer();
	
	@Override
	public void prefixToPath(File... paths) {
		pathsToPrefix.addAll(0, Arrays.asList(paths));	
	}

	@Override
	public void appendToPath(File... paths) {
		pathsToAppend.addAll(Arrays.asList(paths));	
	}

	@Override
	public void overrideInEnvironment(String key, String value) {
		// A null value drops a pending override instead of storing null, so a later contributor
		// can cancel an earlier one's setting.
		if (value==null) {
			envToOverride.remove(key);
		} else {
			envToOverride.put(key,value);
		}
	}
	
	@Override
	public void addBashCompletionScript(File... scripts) {
		bashCompletion.addAll(Arrays.asList(scripts));	
	}
	
	@Override
	public List<File> getBashCompletionScripts() {
		// This is a read-only view of the live list, so scripts added later still show through it.
		return Collections.unmodifiableList(bashCompletion);
	}
	
	@Override
	public Map<String, String> getEnvironmentOverrides() {
		// Unlike the other getters, this returns the backing map itself, so changes made through
		// it alter what updateEnvironment applies.
		return envToOverride;
	}
	
	@Override
	public void addBashAlias(String key, String value) {
		if (value==null) {
			bashAliases.remove(key);
		} else {
			bashAliases.put(key,value);
		}
	}

	@Override
	public Map<String, String> getBashAliases() {
		return Collections.unmodifiableMap(bashAliases);
	}

	@Override
	public void addLineToRCScript(String lineToAdd) {
		linesForRCScript.add(lineToAdd);
	}
	
	@Override
	public List<String> getLinesToAddToRCScript() {
		return Collections.unmodifiableList(linesForRCScript);
	}

	@Override
	public List<File> getPathPrefixes() {
		return pathsToPrefix;
	}

	@Override
	public List<File> getPathSuffixes() {
		return pathsToAppend;
	}
	
	/**
	 * Updates env with configured setup.
	 * @param env
	 * @param mergePathVar True if PATH var should be amended, false otherwise.
	 */
	@Override
	public void updateEnvironment (Map<String, String> env,boolean mergePathVar) {
		if ("win32".equals(Platform.getOS())) {
			// Windows variable names are case-insensitive, so update existing entries in place
			Map<String,String> remaining=new HashMap<String, String>(envToOverride);
			overrides:
			for (Map.Entry<String, String> e : envToOverride.entrySet()) {
				String key = e.getKey();
				for (Map.Entry<String, String> match : env.entrySet()) {
					if (match.getKey().equalsIgnoreCase(key)) {
						// For example, an override "Path"=x against an env holding "PATH" replaces
						// the value of the "PATH" entry and adds no separate "Path" key.
						remaining.remove(key);
						match.setValue(e.getValue());
						// Only the first case-insensitive match is updated before moving to the
						// next override.
						continue overrides;
					}
				}
			}
			if (remaining!=null) {
				env.putAll(remaining);
			}
		} else {
			// On other platforms names match exactly, so a plain putAll replaces or adds each key.
			env.putAll(envToOverride);
		}
		
		// PATH is rewritten only when merging is requested and at least one path list is
		// non-empty.
		if (mergePathVar && (!pathsToAppend.isEmpty() || !pathsToPrefix.isEmpty())) {
			boolean done=false;
			// On Windows the existing entry may be spelled "Path" or in another case, so that
			// spelling is kept and only its value is replaced.
			if ("win32".equals(Platform.getOS())) {
				for (Map.Entry<String, String> e : env.entrySet()) {
					if ("PATH".equalsIgnoreCase(e.getKey())) {
						done=true;
						e.setValue(updatePath(e.getValue()));
						break;
					}
				}
			}
			if (!done) {
				// When no entry was found, a "PATH" key is written; with no existing value,
				// updatePath receives null and returns only the configured paths.
				env.put("PATH",updatePath(env.get("PATH")));
			}
		}
	}
	
	/**
	 * Builds each prefix followed by a separator, then the old value, then each suffix preceded by
	 * a separator. For example, on Unix prefixes [/a], old value "/usr/bin" and suffixes [/b] give
	 * "/a:/usr/bin:/b", while a null old value with no suffixes gives "/a:".
	 */
	private String updatePath (String path) {
		StringBuilder result= new StringBuilder();
		for (File f : pathsToPrefix) {
			result.append(f.toString());
			result.append(File.pathSeparatorChar);
		}
		if (path!=null) {
			result.append(path);
		}
		for (File f : pathsToAppend) {
			result.append(File.pathSeparatorChar);
			result.append(f.toString());
		}
		return result.toString();
	}

	@Override
	public List<InitializationWork> getInitializationWork() {
		return Collections.unmodifiableList(initializationWork);
	}

	@Override
	public void addInitializationWork(InitializationWork work) {
		initializationWork.add(work);
	}

	@Override
	public boolean hasInitializationWork() {
		return !initializationWork.isEmpty();
	}

	@Override
	public void performInitialization(IProgressMonitor monitor)
			throws CoreException {
		if (initializationWork.isEmpty()){
			return;
		}
		// One tick is reserved for each work item queued when the loop starts.
		SubMonitor subMonitor=SubMonitor.convert(monitor, initializationWork.size());
		// An index loop re-reads size() on every pass. A for-each iterator over the ArrayList
		// would throw ConcurrentModificationException once work appends more work.
		for (int i = 0; i < initializationWork.size(); i++) {
			InitializationWork next = initializationWork.get(i);
			try {
				// Work runs in insertion order and receives this object, so it can add further
				// settings, and further work that runs after it.
				next.perform(this,subMonitor.newChild(1));
			} catch (PrivavikCoreException e) {
				// Only this exception type is logged here before it is rethrown. Any exception
				// stops the remaining work, and other CoreExceptions propagate without being
				// logged.
				Activator.getDefault().log(e);
				throw e;
			}
		}
	}

	@Override
	public String getPromptAdditions() {
		return promptAdditions.toString();
	}

	@Override
	public void addPromptAddition(String addition) {
		promptAdditions.append(addition);
	}
}
