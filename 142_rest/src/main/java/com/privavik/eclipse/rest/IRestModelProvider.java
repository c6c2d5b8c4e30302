/*
 * Contract for a source of REST models per project. The manager loads each project through
 * loadModels on a background job, then reads the result with getModels and allModelsLoaded. Change
 * events go back through the listener passed to setListener.
 */
package com.privavik.eclipse.rest;

import com.privavik.eclipse.rest.model.IRestModel;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRestModelProvider {

	public List<IRestModel> getModels(IRestProject project);

	public void loadModels(IRestProject project,IProgressMonitor monitor);

	public boolean allModelsLoaded(IRestProject project);

	/**
	 * MUST match 'id' field of corresponding provider extension
	 */
	public String getType();

	public void setListener(IRestModelChangeListener listener);

}
