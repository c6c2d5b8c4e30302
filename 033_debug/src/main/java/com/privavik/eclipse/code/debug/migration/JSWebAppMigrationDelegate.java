/*
 * Migrates a web application launch configuration by picking the JEE or the generic web migration
 * delegate from its jsAppTypeLaunchingDelegateId attribute. migrate and every later hook call are
 * passed on to that delegate. An unknown or missing id leaves the delegate unset, and migrate then
 * does nothing.
 */
package com.privavik.eclipse.code.debug.migration;

import com.privavik.eclipse.code.core.engine.model.LaunchConfiguration;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class JSWebAppMigrationDelegate extends AbstractLaunchMigrationDelegate{

	/**
	 * Chosen by migrate. The forwarding methods below need it set, so call them only after a
	 * migrate that recognised the id.
	 */
	private IWebLaunchMigrationDelegate delegate;
	
	@Override
	public void migrate(ILaunchConfiguration configuration) throws Exception {
		String appTypeDelegateId = configuration.getAttribute("jsAppTypeLaunchingDelegateId",(String) null); //$NON-NLS-1$
	    // Comparing from the constant side means a missing attribute, read as null, simply matches
	    // neither id.
	    if("com.privavik.eclipse.javascript.jee.webAppType".equals(appTypeDelegateId)){ //$NON-NLS-1$
	    	delegate = new JEEWebMigrationDelegate();
	    }else if("com.privavik.eclipse.javascript.core.generic.webAppType".equals(appTypeDelegateId)){ //$NON-NLS-1$
	    	delegate = new GenericWebMigrationDelegate();
	    }
	    
	    if(delegate == null) {
	    	return;
	    }
		
		delegate.migrate(configuration);
	}
	
	@Override
	public ILaunchConfiguration findLaunchConfiguration(IFile programFile, IProject project, IFile launchConfigurationFile, CodeMixDebugType type) throws CoreException, IOException {
		return delegate.findLaunchConfiguration(programFile, project, launchConfigurationFile, type);
	}
	
	@Override
	public void contributePropertiesToLaunchConfiguration(ILaunchConfigurationWorkingCopy launchConfig) {
		delegate.contributePropertiesToLaunchConfiguration(launchConfig);
		
	}
	
	@Override
	public void processLaunchConfiguration(LaunchConfiguration configuration, IFile programFile) {
		delegate.processLaunchConfiguration(configuration, programFile);
	}
	
	@Override
	public String getConfigurationName(IFile programFile) {
		return delegate.getConfigurationName(programFile);
	}
	
	
	@Override
	public IProject getProject(IFile programFile) {
		return delegate.getProject(programFile);
	}

}
