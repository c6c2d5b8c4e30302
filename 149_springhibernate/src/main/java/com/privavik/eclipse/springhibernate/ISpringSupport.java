/*
 * Declares the Spring tooling operations that an extension contributes under the springsupport
 * extension point. SpringIntegrationUtils loads one implementation from the registry and forwards
 * its static calls here. Several parameters are raw collections or plain Object values, so their
 * concrete types are left to the implementation.
 */
package com.privavik.eclipse.springhibernate;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Combo;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;

// extension point interface for required functionality from the spring 
// bridge projects
public interface ISpringSupport {
	
	
	public Map<String, Object> getBeansWithClassId(IProject project, Object beansProject, String beanId, List xmlExtensions);
	
	public List<String> getBeansWithIds(IProject project, HashMap dataMap, String firstClass, String secondClass);
	
	public boolean isConfigFileRegistered(IProject proj, IFile file);
	
	public void refreshBeansConfig(IFile file);
	
	/**
	 * Returns the Spring IDE BeansConfig model type; SpringIntegrationUtils widens this result to
	 * Object for its callers.
	 */
	public org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig findSpringConfigByName(IProject project, String name);
	
	/**
	 * SpringIntegrationUtils passes its onlyJpa flag as bool.
	 */
	public String[] getSpringConfigs(Combo combo, IProject project, boolean bool);
	
	public List<IFile> getConfigFiles(IProject project);
	
	/**
	 * SpringIntegrationUtils passes its namespace and createNew arguments as id and bool.
	 */
	public IFile getFileForConfig(Object beansConfig, String id, boolean bool);
	
	public String getPropertyValue(Object bean, String alias);
	
	public HashSet<String> getBeanIDBeanMap(IProject project);
	
	public void addBeanConfigFile(IProject project, IFile file, boolean bool);
	
	public Collection getConfigs(IProject project);
	
	/**
	 * SpringIntegrationUtils forwards hibernateMode unchanged, and returns null without calling
	 * this when no implementation is loaded.
	 */
	public ISpringSupportHibernateWizardPage getSpringSupportHibernateWizardPage(boolean hibernateMode);
	
}
