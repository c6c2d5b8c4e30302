/*
 * Exposes JAX-RS models to the generic REST model framework by passing every per-project question
 * to the InternalModelManager singleton, which creates and caches one JaxRsProjectModelProvider
 * per project. Constructing an instance registers it with the manager, and a second construction
 * makes setModelProvider throw. Queries never force a load: getModels returns an empty list until
 * the project's model is loaded, while loadModels asks for the concrete model so that it gets
 * built.
 */
package com.privavik.eclipse.rest.jaxrs.model;

import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.jaxrs.model.internal.InternalModelManager;
import com.privavik.eclipse.rest.jaxrs.model.internal.JaxRsProjectModelProvider;
import com.privavik.eclipse.rest.model.IRestModel;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Implementation of the IRestModelProvider for jax-rs. This is a wrapper that keeps track of the model providers
 */
public class JaxRsModelProvider implements IRestModelProvider {

	/**
	 * Registers with the manager singleton; the manager refuses a second registration with
	 * UnsupportedOperationException, so constructing this class twice fails.
	 */
	public JaxRsModelProvider() {
		InternalModelManager.getInstance().setModelProvider(this);
	}

	@Override
	public List<IRestModel> getModels(IRestProject project) {
		JaxRsProjectModelProvider provider = InternalModelManager.getInstance().getModelProvider(project);
		// Returns at most one model, and an empty list instead of a partial model while loading is
		// unfinished.
		if (provider != null && provider.isModelLoaded()) {
			return Collections.singletonList(provider.getConcreteModel());
		}
		return Collections.emptyList();
	}

	@Override
	public boolean allModelsLoaded(IRestProject project) {
		JaxRsProjectModelProvider provider = InternalModelManager.getInstance().getModelProvider(project);
		// getModelProvider returns null when the project has no faceted project or facet lookup
		// failed; such a project has nothing to load, so it counts as loaded.
		if (provider == null) {
			return true;
		} else {
			return provider.isModelLoaded();
		}
	}

	@Override
	public void loadModels(IRestProject project, IProgressMonitor monitor) {
		// monitor must not be null, since it is used before any check.
		monitor.beginTask("", 10);
		monitor.subTask("JAX-RS");
		JaxRsProjectModelProvider provider = InternalModelManager.getInstance().getModelProvider(project);
		if (provider != null) {
			// Called only to get the model built; the returned model is dropped.
			provider.getConcreteModel();
		}
	}

	@Override
	public String getType() {
		return "jaxrs";
	}

	@Override
	public void setListener(IRestModelChangeListener listener) {
		// Listeners go to the shared manager, so each call adds another listener rather than
		// replacing the previous one.
		InternalModelManager.getInstance().addRestModelChangeListener(listener);
	}
}
