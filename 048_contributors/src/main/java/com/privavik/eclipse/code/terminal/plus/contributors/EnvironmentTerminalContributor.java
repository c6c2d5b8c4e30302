/*
 * Feeds environment variable definitions into a terminal's customizer. It reads them first from
 * the plugin's instance-scope preference and then from the project's persistent property, parsing
 * both with PropsPersistence. Because the project pass runs second, a project entry replaces a
 * workspace entry with the same key. The contributor offers no automation.
 */
package com.privavik.eclipse.code.terminal.plus.contributors;

import com.privavik.eclipse.code.terminal.plus.contributors.model.KeyValue;
import com.privavik.eclipse.code.terminal.plus.contributors.model.PropsPersistence;

import java.util.ArrayList;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class EnvironmentTerminalContributor implements IProjectTerminalContributor {

	public static final String PREF_ID="envProps";
	public static final QualifiedName PROP_ID = new QualifiedName("com.privavik.eclipse.code.terminal.plus.contributors", PREF_ID);
	
	@Override
	public void contributeTo(IProjectTerminalRequest definition,
			IEnvironmentCustomizer customizations, IProgressMonitor monitor)
			throws CoreException {
		
		// The "" default keeps the parser from receiving null when the preference was never saved.
		String propsTxt=InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.terminal.plus.contributors").get(PREF_ID, "");
		coontributeEnvProps(customizations,propsTxt);
		
		IProject project=definition.getProject();
		if (project!=null) {
			// stripToEmpty turns a missing property (null) into "", so the parser always gets a
			// string.
			coontributeEnvProps(customizations, StringUtils.stripToEmpty(project.getPersistentProperty(PROP_ID)));
		}

	}

	/**
	 * Pairs are applied in list order, so a later pair with the same key wins. With
	 * EnvironmentCustomizations, a null value cancels an earlier override.
	 */
	protected void coontributeEnvProps(IEnvironmentCustomizer customizations,
			String propsTxt) {
		ArrayList<KeyValue> props=PropsPersistence.loadEnvProps(propsTxt);
		for (KeyValue keyValue : props) {
			customizations.overrideInEnvironment(keyValue.getKey(),keyValue.getValue());
		}
	}

	@Override
	public void collectAutomation(IProject project,
			Set<AutomationDescriptor> result) {
		//no automation
	}

}
