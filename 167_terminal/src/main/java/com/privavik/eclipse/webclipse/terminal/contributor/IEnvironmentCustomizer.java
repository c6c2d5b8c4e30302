/*
 * Collects the changes a contributor wants made to a terminal shell. These are PATH prefixes and
 * suffixes, environment overrides, Bash completion scripts and aliases, extra startup-script
 * lines, prompt additions, and deferred initialization work.
 */
package com.privavik.eclipse.webclipse.terminal.contributor;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IEnvironmentCustomizer {
    public void prefixToPath(File... dir);

    public void appendToPath(File... dir);

    public void overrideInEnvironment(String key, String value);

    public void addBashCompletionScript(File... scriptFiles);

    public void addBashAlias(String name, String script);

    public void addLineToRCScript(String command);

    public void addInitializationWork(InitializationWork work);

    public void addPromptAddition(String display);

    /**
     * Deferred work that receives the customizer, so it can make further changes, and a progress
     * monitor. Any failure is reported as a CoreException.
     */
    public static interface InitializationWork {

        public String getDescription();

        public void perform(IEnvironmentCustomizer customizer, IProgressMonitor progressMonitor) throws CoreException;
    }
}
