/*
 * A workspace project seen as a REST project, whose model list and load state combine the results
 * of the registered providers.
 */
package com.privavik.eclipse.rest;

import com.privavik.eclipse.rest.model.IRestModel;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface IRestProject {

	public IProject getProject();

	public List<IRestModel> getModels();

	public boolean allModelsLoaded();
	
	public String getName();
}
