package com.privavik.eclipse.code.ui.problem;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

import com.privavik.eclipse.code.ui.CodeUI;

/**
 * Rules from a technology's own project configuration (tsconfig, PHP include path, JavaScript
 * scope) that exclude resources from validation. A subclass reads its rules from the open projects
 * in initialize() when it is created, and then sees every workspace change through visit(), so it
 * can re-read a changed configuration file.
 */
public abstract class AbstractValidationRuleSupport implements IResourceDeltaVisitor {

	protected AbstractValidationRuleSupport() {
		initialize();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
			if (event.getDelta() == null)
				return;
			try {
				event.getDelta().accept(this);
			} catch (CoreException e) {
				CodeUI.getDefault().log(e);
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * True when this technology's rules apply to the resource.
	 */
	public abstract boolean isSupporting(IResource resource);

	/**
	 * False when the rules exclude the resource from validation.
	 */
	public abstract boolean isValidationAllowed(IResource resource);

	/**
	 * Reads the rules of the open projects.
	 */
	protected abstract void initialize();

	/**
	 * The open projects of the workspace.
	 */
	protected IProject[] getProjects() {
		return Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).filter(IProject::isOpen)
				.toArray(IProject[]::new);
	}
}
