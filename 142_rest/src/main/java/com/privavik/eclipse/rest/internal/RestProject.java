/*
 * Lightweight view of a workspace project that asks every registered provider on each call for
 * models and load state. It holds only the IProject. Two instances that wrap equal projects are
 * equal, and the manager's one-time load tracking relies on this.
 */
package com.privavik.eclipse.rest.internal;

import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.model.IRestModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class RestProject implements IRestProject {

	private IProject project;

	public RestProject(IProject project) {
		super();
		this.project = project;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public List<IRestModel> getModels() {
		// An inaccessible project reports no models, without asking any provider.
		if (!project.isAccessible()) {
			return Collections.emptyList();
		}
		// Built fresh on each call by joining the provider results in registration order.
		List<IRestModel> models = new ArrayList<>();
		for (IRestModelProvider provider : InternalRestProjectManager.getInstance().getModelProviders()) {
			models.addAll(provider.getModels(this));
		}
		return models;
	}

	@Override
	public boolean allModelsLoaded() {
		// An inaccessible project counts as fully loaded. Otherwise the result is true only when
		// every provider agrees, and the loop stops at the first provider that reports false.
		if (!project.isAccessible()) {
			return true;
		}
		for (IRestModelProvider provider : InternalRestProjectManager.getInstance().getModelProviders()) {
			if (!provider.allModelsLoaded(this)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getName() {
		return project.getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RestProject) {
			if (((RestProject)obj).project.equals(this.project)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return project.hashCode();
	}

}
