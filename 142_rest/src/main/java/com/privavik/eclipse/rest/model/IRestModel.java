package com.privavik.eclipse.rest.model;

import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * 
 * The model of REST resources. Allows to pull all REST resources supported by
 * container.
 * 
 */
public interface IRestModel {

    /**
     * Links back to the provider, project and source file of this model; its definitions are
     * reached through getModelRoots.
     */
    IRestModelProvider getModelProvider();

    IRestProject getRestProject();

    IFile getSourceFile();

    String getName();

    /**
     * REST definition roots.
     * 
     * @return the model roots
     */
    List<IRestModelRoot> getModelRoots();
}
