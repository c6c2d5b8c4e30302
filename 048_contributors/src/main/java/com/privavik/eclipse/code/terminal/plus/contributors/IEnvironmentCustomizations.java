package com.privavik.eclipse.code.terminal.plus.contributors;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for end result of customizations.
 */
public interface IEnvironmentCustomizations {
	/**
	 * Updates given environmental variables.
	 * @param env 
	 * @param mergePathVar true to amend PATH var, false if PATH variables are fully ready.
	 */
	public void updateEnvironment(Map<String,String> env,boolean mergePathVar);
	
	/**
	 * 
	 * @return List of paths to prefix to PATH env
	 */
	public List<File> getPathPrefixes();
	
	/**
	 * 
	 * @return List of paths to append to PATH env
	 */
	public List<File> getPathSuffixes();

	/**
	 * 
	 * @return Environmental variables to set
	 */
	public Map<String,String> getEnvironmentOverrides();
	
	/**
	 * 
	 * @return Bash completion scripts to include in bashrc if bash shell
	 */
	public List<File> getBashCompletionScripts();
	
	/**
	 * 
	 * @return Bash aliases to include in bashrc if bash shell
	 */
	public Map<String,String> getBashAliases();
	
	/**
	 * 
	 * @return Lines to add to .bashrc file or batch file 
	 */
	public List<String> getLinesToAddToRCScript();
	
	/**
	 * Work registered through addInitializationWork, in the order it was added.
	 */
	public List<IEnvironmentCustomizer.InitializationWork> getInitializationWork();
	
	/**
	 * True when performInitialization has at least one item to run.
	 */
	public boolean hasInitializationWork();
	
	/**
	 * Runs each registered item in order. The first failure stops the rest.
	 */
	public void performInitialization(IProgressMonitor monitor) throws CoreException;
	
	
	/**
	 * All prompt additions concatenated in the order added, or empty when there are none.
	 */
	public String getPromptAdditions();
}
