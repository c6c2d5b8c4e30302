/*
 * Tracks build path rules for PHP projects, holding one validation filter per project with the PHP
 * nature, read from that project's .buildpath file. initialize builds the filters for each project
 * from getProjects. visit replaces a project's filter whenever its .buildpath file is added or
 * changed. isSupporting needs both a filter for the project and a PHP file extension.
 * isValidationAllowed lets through anything its project's filter does not exclude.
 */
package com.privavik.eclipse.code.ui.problem.php;

import com.privavik.eclipse.code.core.languages.CommonValidationFilter;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.problem.AbstractValidationRuleSupport;
import com.privavik.eclipse.code.ui.problem.BuildPathRuleCollector;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

public class PHPValidationRuleSupport extends AbstractValidationRuleSupport {

	/**
	 * Single shared instance; no other can be made because the constructor is private.
	 */
	private static PHPValidationRuleSupport instance = new PHPValidationRuleSupport();
	private static final String PHP_NATURE = "org.eclipse.php.core.PHPNature";
	private static final String BUILD_PATH_FILE = ".buildpath";
	/**
	 * Projects without the PHP nature never get an entry, so isSupporting is false for their
	 * files.
	 */
	private Map<IProject, CommonValidationFilter> filters;

	private PHPValidationRuleSupport() {
	}

	public static PHPValidationRuleSupport getInstance() {
		return instance;
	}

	public boolean isSupporting(IResource resource) {
		if (hasPHPRulesModel(resource) && isPHP(resource)) {
			return true;
		}
		return false;
	}

	public boolean isValidationAllowed(IResource resource) {
		// A project with no filter places no limit on validation.
		CommonValidationFilter filter = filters.get(resource.getProject());
		if (filter == null) {
			return true;
		}
		return !filter.isExcludedFromValidation(resource);
	}

	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		// The bit test on getType picks out files; other resource types return true so their
		// children are still visited.
		if (((resource.getType() & IResource.FILE) != 0) && resource.getProject().isOpen()) {
			if ((delta.getKind() == IResourceDelta.CHANGED) || (delta.getKind() == IResourceDelta.ADDED)) {
				String name = resource.getName();
				try {
					if ((name != null) && name.equals(BUILD_PATH_FILE)
							&& resource.getProject().hasNature(PHP_NATURE)) {
						update(resource.getProject());
						// The project's filter has just been replaced; false means nothing below
						// this file is visited.
						return false;
					}
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
		return true;
	}

	protected void initialize() {
		filters = new HashMap<IProject, CommonValidationFilter>();
		for (IProject project : getProjects()) {
			try {
				if (project.hasNature(PHP_NATURE)) {
					update(project);
				}
			} catch (CoreException e) {
				CodeUI.getDefault().log(e);
			}
		}
	}

	private void update(IProject project) {
		// The collector reads "buildpathentry" elements from the project's .buildpath file.
		BuildPathRuleCollector ruleCollector = new BuildPathRuleCollector(project, project.getFile(BUILD_PATH_FILE), "buildpathentry");
		filters.put(project, new CommonValidationFilter(ruleCollector.getIncludeRules(), ruleCollector.getExcludeRules()));
	}
	
	private boolean hasPHPRulesModel(IResource resource) {
		IProject project = resource.getProject();
		if (project == null) {
			return false;
		}
		if (filters.isEmpty() || (filters.get(project) == null)) {
			return false;
		}
		return true;
	}

	private boolean isPHP(IResource file) {
		if (file instanceof IFile) {
			String fileExtension = file.getFileExtension();
			if (fileExtension == null)
				return false;
			// Matching is exact and case-sensitive, so "index.php" and "page.phtml" pass while
			// "index.PHP" and "view.tpl" do not.
			if (fileExtension.equals("php") || fileExtension.equals("php3") || fileExtension.equals("php4") || fileExtension.equals("php5") || fileExtension.equals("phtml"))
				return true;
			return false;
		}
		return false;
	}
}
