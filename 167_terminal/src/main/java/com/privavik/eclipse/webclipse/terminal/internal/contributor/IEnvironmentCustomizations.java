/*
 * Read-and-apply side of the customizations gathered from contributors. The terminal launcher
 * reads the collected paths, overrides, bash scripts, aliases, rc lines and prompt text, merges
 * them into the process environment, and then runs any initialization work against the open
 * terminal.
 */
package com.privavik.eclipse.webclipse.terminal.internal.contributor;

import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;

public interface IEnvironmentCustomizations {

    void updateEnvironment(Map<String, String> env, boolean mergePathVar);
    
    List<File> getPathPrefixes();
    
    List<File> getPathSuffixes();
    
    Map<String, String> getEnvironmentOverrides();
    
    List<File> getBashCompletionScripts();
    
    Map<String, String> getBashAliases();
    
    List<String> getLinesToAddToRCScript();
    
    List<IEnvironmentCustomizer.InitializationWork> getInitializationWork();
    
    boolean hasInitializationWork();
    
    /**
     * Needs a live terminal control, because progress text is written to its output stream.
     */
    void performInitialization(ITerminalControl control, IProgressMonitor monitor) throws CoreException;
    
    String getPromptAdditions();
}
