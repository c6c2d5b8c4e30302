/*
 * Base class for RAML tree elements. It holds the owning root, the parent and a path relative to
 * that parent, and builds the absolute path by walking up the parents.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.RestPath;

public abstract class RamlModelElement implements IRestModelElement {

    private IRestModelRoot root;
    private IRestModelElement parent;
    private RestPath relativePath;

    public RamlModelElement(IRestModelRoot root, IRestModelElement parent, RestPath relativePath) {
        super();
        this.root = root;
        this.parent = parent;
        this.relativePath = relativePath;
    }

    abstract public Object getRamlNode();

    @Override
    public IRestModelRoot getModelRoot() {
        return root;
    }

    @Override
    public IRestModelElement getParent() {
        return parent;
    }

    public RestPath getRelativePath() {
        return relativePath;
    }

    /**
     * The trailing slash makes container and method paths line up as keys in a root's nodes map;
     * an empty path gives just "/".
     */
    public String getCanonicalPath() {
        return getPath().segmentCount() == 0 ? "/" : getPath().toString() + "/";
    }

    /**
     * Recursively puts the parent's full path in front; the root container has no parent and
     * contributes its own "/" path.
     */
    public RestPath getPath() {
        if (getParent() != null) {
            return getParent().getPath().append(relativePath);
        } else {
            return relativePath;
        }
    }

}
