package com.privavik.eclipse.code.terminal.plus.contributors;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects terminal setup from contributors. Later calls can override or extend what earlier
 * contributors set.
 */
public interface IEnvironmentCustomizer {
	
	/**
	 * Instructs customizations to prepend given paths to the beginning of PATH environmental variable 
	 * in the given order.
	 * @param paths
	 */
	public void prefixToPath(File... paths);
	
	/**
	 * Instructs customizations to append given paths to the end of PATH environmental variable.
	 * Hence if invoked like <code>appendToPath</code><code>(a,b,c)</code> the final result 
	 * would be:
	 * <code>old-path-content:a:b:c</code>
	 * Thus, giving precedence to <code>a</code> in the given sequence if ambiguity occurs.
	 * @param paths
	 */
	public void appendToPath(File... paths);
	
	/**
	 * Configures given environmental variable to be used for process. If value is null, the variable is removed.
	 * @param key
	 * @param value
	 */
	public void overrideInEnvironment (String key,String value);
	
	/**
	 * Configures bash completion scripts to be used, in the order they're provided.<br>
	 * Make sure to call this method only once per path since duplicates will result in duplicated completion
	 * code.
	 * @param script
	 */
	public void addBashCompletionScript (File... script);
	
	/**
	 * 
	 * Configures alias to be added to ~/.bashrc. If value is null, the alias is removed.
	 * @param alias
	 * @param value
	 */
	public void addBashAlias (String alias,String value);
	
	
	/**
	 * Adds a line to be executed on a initialization script. It should be useable by all command terminals flavors (ie., do not use /path/sep!!) 
	 * @param lineToAdd
	 */
	public void addLineToRCScript (String lineToAdd);
	
	/**
	 * Registers work for performInitialization. The work receives this customizer, so it can add
	 * settings when it runs.
	 */
	public void addInitializationWork (InitializationWork work);
	
	/**
	* Adds a string to the prompt which will be executed on a initialization script. It should be useable by all command terminals flavors (ie., do not use /path/sep!!) 
	* @param addition
	*/
	public void addPromptAddition (String addition);
	
	/**
	 * A deferred setup step, run with a child progress monitor worth one unit.
	 */
	public interface InitializationWork {

		public String getDescription();
		
		/**
		 * Throwing stops all initialization work that has not run yet.
		 */
		public void perform (IEnvironmentCustomizer customizer,IProgressMonitor monitor) throws CoreException;
		
	}
	
	
}
