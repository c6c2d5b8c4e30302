/*
 * Exposes the RAML models of each project to the REST framework. Loading, lookup and listener
 * registration are all passed to the InternalModelManager singleton. A model is reported only
 * after its loader says it is loaded.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.editor.raml.RamlFileLoader;
import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.model.IRestModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class RamlModelProvider implements IRestModelProvider {

    /**
     * Create RAML model provider
     */
    public RamlModelProvider() {
        // Registering here is how RamlModel.getModelProvider finds this instance through the
        // manager.
        InternalModelManager.getInstance().setModelProvider(this);
    }

    @Override
    public List<IRestModel> getModels(IRestProject project) {
        // Loaders that are still loading are skipped, so the list can be shorter than the number
        // of loaders, and a later call can return more models.
        List<RamlFileLoader> loadersList = InternalModelManager.getInstance().getLoaders(project);
        List<IRestModel> modelList = new ArrayList<IRestModel>();
        for (RamlFileLoader loader : loadersList) {
            if (loader.isLoaded()) {
                modelList.add(loader.getModel());
            }
        }
        return modelList;
    }

    @Override
    public void loadModels(IRestProject project, IProgressMonitor monitor) {
        // Only starts the monitor task and names the subtask; initLoaders starts the actual
        // loading.
        monitor.beginTask("", 10);
        monitor.subTask("RAML");
        InternalModelManager.getInstance().initLoaders(project);
    }

    @Override
    public boolean allModelsLoaded(IRestProject project) {
        // Returns true when every loader is loaded, which includes a project with no loaders at
        // all.
        List<RamlFileLoader> loaders = InternalModelManager.getInstance().getLoaders(project);
        for (RamlFileLoader loader : loaders) {
            if (!loader.isLoaded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getType() {
        return "raml";
    }

    @Override
    public void setListener(IRestModelChangeListener listener) {
        InternalModelManager.getInstance().addRestModelChangeListener(listener);
    }
}
