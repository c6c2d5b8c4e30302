/*
 * Collects environment changes from terminal contributors and later applies them to a shell.
 * Contributors call the add, prefix and override methods. The terminal side then reads the
 * getters, merges the overrides and PATH changes into a process environment with
 * updateEnvironment, and runs queued initialization work against the terminal with
 * performInitialization. All state is kept in per-instance collections filled in call order, so
 * every change must be added before the environment is updated. Most getters return read-only
 * views, but the path and override getters return the live collections.
 */
package com.privavik.eclipse.webclipse.terminal.internal.contributor;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;

public class EnvironmentCustomizations
    implements IEnvironmentCustomizer, IEnvironmentCustomizations {

  private List<File> pathsToPrefix;
  private List<File> pathsToAppend;
  private Map<String, String> envToOverride;
  private List<File> bashCompletion;
  private Map<String, String> bashAliases;
  private List<String> linesForRCScript;
  private List<InitializationWork> initializationWork;
  private StringBuffer promptAdditions;

  public EnvironmentCustomizations() {
    pathsToPrefix = new LinkedList<File>();
    pathsToAppend = new ArrayList<File>();
    envToOverride = new HashMap<String, String>();
    bashCompletion = new ArrayList<File>();
    bashAliases = new HashMap<String, String>();
    linesForRCScript = new ArrayList<String>();
    initializationWork = new ArrayList<IEnvironmentCustomizer.InitializationWork>();
    promptAdditions = new StringBuffer();
  }

  @Override
  public void prefixToPath(File... paths) {
    // Inserting at index 0 puts each batch ahead of earlier ones while keeping the order inside a
    // batch: prefixToPath(a, b) followed by prefixToPath(c) gives [c, a, b], so the most recent
    // call comes first on PATH.
    pathsToPrefix.addAll(0, Arrays.asList(paths));
  }

  @Override
  public void appendToPath(File... paths) {
    pathsToAppend.addAll(Arrays.asList(paths));
  }

  @Override
  public void overrideInEnvironment(String key, String value) {
    // A null value drops any earlier override for that key instead of storing null; addBashAlias
    // follows the same rule.
    if (value == null) envToOverride.remove(key);
    else envToOverride.put(key, value);
  }

  @Override
  public void addBashCompletionScript(File... scripts) {
    this.bashCompletion.addAll(Arrays.asList(scripts));
  }

  @Override
  public List<File> getBashCompletionScripts() {
    return Collections.unmodifiableList(bashCompletion);
  }

  @Override
  public Map<String, String> getEnvironmentOverrides() {
    return envToOverride;
  }

  @Override
  public void addBashAlias(String key, String value) {
    if (value == null) bashAliases.remove(key);
    else bashAliases.put(key, value);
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

  @Override
  public void updateEnvironment(Map<String, String> env, boolean mergePathVar) {
    // general environment override
    if (PlatformUtil.isWindowsPlatform()) {
      // handle case insensitivity of Windows environment variables (only keys are case insensitive)
      Map<String, String> remaining = new HashMap<String, String>(envToOverride);
      // On Windows an override replaces the value of an existing key that matches ignoring case,
      // and that key keeps its original spelling. The label moves the loop on to the next override
      // after the first match.
      l1:
      for (Map.Entry<String, String> e : envToOverride.entrySet()) {
        String key = e.getKey();
        for (Iterator iterator = env.entrySet().iterator(); iterator.hasNext(); ) {
          Map.Entry<String, String> e2 = (Map.Entry<String, String>) iterator.next();
          if (e2.getKey().equalsIgnoreCase(key)) {
            // Matched overrides are removed from the copy, so the keys left in it afterwards are
            // those missing from env, and they are added as new entries.
            remaining.remove(key);
            e2.setValue(e.getValue());
            continue l1;
          }
        }
      }
      if (remaining != null) { // add new entries (parts of envToOverride missing in current)
        env.putAll(remaining);
      }
    } else {
      env.putAll(envToOverride);
    }

    // prefix & append paths
    if (( !pathsToAppend.isEmpty() || !pathsToPrefix.isEmpty()) && mergePathVar) {
      boolean done = false;
      // On Windows the PATH entry is found ignoring case and updated in place. If there is no such
      // entry, or on other platforms, the value is stored under the upper-case key PATH.
      if (PlatformUtil.isWindowsPlatform()) {
        for (Map.Entry<String, String> e : env.entrySet()) {
          if ("PATH".equalsIgnoreCase(e.getKey())) {
            done = true;
            e.setValue(updatePath(e.getValue()));
            break;
          }
        }
      }

      if (!done) {
        env.put("PATH", updatePath(env.get("PATH")));
      }
    }
  }

  /**
   * Joins the prefixes, then the existing path, then the suffixes with the platform separator. On
   * Unix, prefixes [/opt/x], path /usr/bin and suffixes [/y] give /opt/x:/usr/bin:/y.
   */
  private String updatePath(String path) {
    StringBuilder result = new StringBuilder();
    for (File f : pathsToPrefix) {
      result.append(f.toString()).append(File.pathSeparatorChar);
    }
    if (path != null) {
      result.append(path);
    }
    for (File f : pathsToAppend) {
      result.append(File.pathSeparatorChar).append(f.toString());
    }
    return result.toString();
  }

  @Override
  public List<InitializationWork> getInitializationWork() {
    return Collections.unmodifiableList(initializationWork);
  }

  @Override
  public void addInitializationWork(IEnvironmentCustomizer.InitializationWork work) {
    this.initializationWork.add(work);
  }

  @Override
  public boolean hasInitializationWork() {
    return !initializationWork.isEmpty();
  }

  @Override
  public void performInitialization(ITerminalControl control, IProgressMonitor monitor)
      throws CoreException {
    // Steps run in list order with one progress tick each, and each step's description is echoed
    // to the terminal before the step runs.
    if (initializationWork.isEmpty()) return;

    OutputStream stream = control.getRemoteToTerminalOutputStream();

    SubMonitor subMonitor = SubMonitor.convert(monitor, initializationWork.size());
    for (int i = 0; i < initializationWork.size(); i++) {
      IEnvironmentCustomizer.InitializationWork next = initializationWork.get(i);
      try {
        // Writes the description in the terminal's encoding, followed by a newline and a carriage
        // return. A write failure stops initialization as a PrivavikCoreException.
        stream.write((next.getDescription() + "\n\r").getBytes(control.getEncoding()));
      } catch (IOException e) {
        throw new PrivavikCoreException(TerminalPlugin.getDefault(), e);
      }
      try {
        next.perform(this, subMonitor.newChild(1));
      } catch (PrivavikCoreException e) {
        try {
          stream.write((e.getMessage() + "\n\r").getBytes(control.getEncoding()));
        } catch (IOException e1) {
          // ignore
        }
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
    // Additions are joined with no separator, so each caller must supply its own spacing.
    promptAdditions.append(addition);
  }
}
