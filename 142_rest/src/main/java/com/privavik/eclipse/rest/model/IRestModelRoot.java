/*
 * One REST definition root of a model: base URIs, top-level containers, a sorted string-keyed node
 * map, and links to model, provider and project.
 */
package com.privavik.eclipse.rest.model;

import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;

import java.util.List;
import java.util.NavigableMap;

public interface IRestModelRoot {
    List<String> getBaseURIs();
    
    List<IRestContainer> getRootNodes();
    
    NavigableMap<String, Object> getNodesMap();
    
    IRestModelProvider getModelProvider();
    
    IRestModel getModel();

    IRestProject getRestProject();
    
    String getId();
}
