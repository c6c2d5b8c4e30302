package com.privavik.eclipse.code.ui.problem.tsconfig;

import java.util.Map;
import java.util.NavigableSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Responsible for filtering syntax validation problems based on 
 * settings from tsconfig files. If particular file matches one of the 
 * exclusion rules defined in a tsconfig file then that file will be considered
 * as excluded from validation and file content will not be inspected for 
 * syntax problems. In other words no syntax validation problems will be reported
 * against that file.
 *   
 * */
public class TSConfigValidationFilter {

	private Map<IProject, NavigableSet<TSConfigRule>> rules;
	
	/**
	 * Collects validation rules from all tsconfig.json files within 
	 * the current workspace. Rules are collected and saved as map with
	 * key = IProject and value = all rules identified specifically for that 
	 * project
	 * */
	public TSConfigValidationFilter() {
		TSConfigCollector tsConfgCollector = new TSConfigCollector();
		rules = tsConfgCollector.collect(new NullProgressMonitor());
	}

	/**
	 * Inspects all applicable to resource validation rules to find out
	 * if particular resource should be excluded from validation or not 
	 * */
	public boolean isExcludedFromValidation(IResource resource) {
		IProject project = resource.getProject();
		NavigableSet<TSConfigRule> rulesForProject = rules.get(project);
		if (rulesForProject == null) return false;

		//we will use projectRule which closest (with more specific path) to current resource 
		TSConfigRule candidate = null;

		//find most specific rule path for the resource
		for (TSConfigRule rule : rulesForProject) {
			if (rule.getPath().isPrefixOf(resource.getLocation())) {
				if (candidate == null) candidate = rule;
				else if (candidate.getPath().segmentCount() < rule.getPath().segmentCount()) {
					//found better candidate the previous
					candidate = rule;
				}
			}
		}
		
		return candidate == null ? false : candidate.isExcludedFromValidation(resource); 
	}

	public Map<IProject, NavigableSet<TSConfigRule>> getRules() {
		return this.rules;
	}

}
