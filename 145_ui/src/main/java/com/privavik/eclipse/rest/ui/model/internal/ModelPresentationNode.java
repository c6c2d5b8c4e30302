/*
 * One node of the presentation tree, holding a display path, the model elements shown at it, and
 * links to its parent and children. The first added element becomes the primary modelElement, and
 * later ones turn elements from a singleton into a growable list. fullPath is the sort key used by
 * compareTo. For a method it gets a "~" plus method-type suffix, so "users/~GET" sorts apart from
 * a sibling "users" container. equals and hashCode use only path and the primary element.
 */
package com.privavik.eclipse.rest.ui.model.internal;

import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.RestModelElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ModelPresentationNode implements Comparable<ModelPresentationNode>{
    private String path;
    /**
     * Set from the constructor's path and the first element. setPath leaves it unchanged, so
     * sorting keeps the original label.
     */
    private String fullPath;
    private ModelPresentationNode parent;
    private IRestModelElement modelElement;
    private List<IRestModelElement> elements;
    private List<ModelPresentationNode> children;

    public ModelPresentationNode(String path, IRestModelElement modelElement) {
        this.path = path;
        this.fullPath = path;
        this.children = new ArrayList<ModelPresentationNode>();

        if(modelElement != null) {
            addModelElement(modelElement);
        } else {
            // Stays an empty immutable list until the first element replaces it.
            elements = Collections.emptyList();
        }
    }

    @Override
    public int compareTo(ModelPresentationNode o) {
        return fullPath.compareTo(o.fullPath);
    }

    public ModelPresentationNode getParent() {
        return parent;
    }

    public IRestModelElement getModelElement() {
        return modelElement;
    }

    public String getPath() {
        return path;
    }    

    public List<IRestModelElement> getModelElements() {
        return elements;
    }

    public Collection<ModelPresentationNode> getChildren() {
        return children;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void addModelElement(IRestModelElement element) {
        if(modelElement == null) {
            modelElement = element;
            elements = Collections.singletonList(modelElement);

            if(modelElement.getType() == RestModelElementType.METHOD) {
                // For path "users" with a GET method this gives "users/~GET"; an empty path gives
                // "~GET".
                fullPath = 
                    (path.isEmpty() ? "" : path + "/") +
                    "~" + ((IRestMethod)modelElement).getMethodType().name();
            }
        } else if(!(elements instanceof ArrayList)) {
            elements = new ArrayList<IRestModelElement>();
            elements.add(modelElement);
            elements.add(element);
        } else {
            elements.add(element);
        }
    }

    public void addChild(ModelPresentationNode child) {
        children.add(child);
        // The child's parent is overwritten, so a node added under two parents reports only the
        // last one.
        child.parent = this;
    }

    public void addChildren(Collection<ModelPresentationNode> children) {
        for(ModelPresentationNode el : children) {
            addChild(el);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((modelElement == null) ? 0 : modelElement.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
                return true;
        if(obj == null)
                return false;
        if(getClass() != obj.getClass())
                return false;
        ModelPresentationNode other = (ModelPresentationNode)obj;
        if(modelElement == null) {
            if(other.modelElement != null)
                return false;
        } else if(!modelElement.equals(other.modelElement))
                return false;
        if(path == null) {
            if(other.path != null)
                return false;
        } else if(!path.equals(other.path))
                return false;
        return true;
    }

    @Override
    public String toString() {
        return fullPath + elements.toString();
    }
}
