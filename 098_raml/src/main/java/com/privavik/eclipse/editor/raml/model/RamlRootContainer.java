/*
 * Top-level container of a RamlModelRoot, with path "/" and no parent, named after the file the
 * manager keeps for its root. Its method list stays null until RamlModelRoot.load calls
 * setMethods.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.RestModelElementType;
import com.privavik.eclipse.rest.model.RestPath;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.raml.model.Raml;

/**
 * RAML root container
 *
 */
public class RamlRootContainer extends RamlModelElement implements IRestContainer {
    private List<IRestMethod> methods;

    /**
     * Constructor
     */
    public RamlRootContainer(Raml raml, IRestModelRoot root) {
        super(root, null, new RestPath("/"));
    }

    @Override
    public String getName() {
        // The name is empty if the manager has no file for this root or the file no longer exists.
        IResource file = InternalModelManager.getInstance().getFile(getModelRoot());
        return file != null && file.exists() ? file.getName() : "";
    }

    @Override
    public RestModelElementType getType() {
        return RestModelElementType.CONTAINER;
    }

    @Override
    public Collection<? extends IRestMethod> getMethods() {
        return methods;
    }

    @Override
    public Collection<? extends IRestContainer> getSubContainers() {
        return Collections.emptyList();
    }

    @Override
    public Object getRamlNode() {
        return null;
    }

    /**
     * Receives the root's own method list, not a copy, so it holds every method of the root.
     */
    public void setMethods(List<IRestMethod> methods) {
        this.methods = methods;
    }
}
