/*
 * Holds the methods that share one set of base URIs. RamlModel fills the root through addMethod
 * while it walks the tree, then calls load once, which builds a path-sorted nodes map and hands
 * the methods to the root container. The getters take the read lock and load takes the write lock,
 * but the getters return the live objects, so the lock covers only reading the field. Until load
 * runs, the nodes map is null.
 */
package com.privavik.eclipse.editor.raml.model;

import com.privavik.eclipse.rest.IRestModelProvider;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.model.IRestContainer;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModel;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.raml.model.Raml;

/**
 * Model root holding the methods that share a set of base URIs, such as
 * http://www.example.com/resource/{param}
 */
public class RamlModelRoot implements IRestModelRoot {

    private ReentrantReadWriteLock modelLock = new ReentrantReadWriteLock();

    private IRestModel model;
    /**
     * Each value is a single element, or a list when several different elements share the same
     * canonical path.
     */
    private NavigableMap<String, Object> nodesMap;
    private List<IRestContainer> roots;
    private List<String> baseURIs;
    /**
     * addMethod fills this list without taking the lock, and load passes the list itself to the
     * root container.
     */
    private List<IRestMethod> methods;

    public RamlModelRoot(Raml raml, List<String> baseURIs, IRestModel model) {
        super();
        this.baseURIs = baseURIs;
        this.model = model;
        this.methods = new ArrayList<IRestMethod>();
        this.roots = new ArrayList<IRestContainer>();
        // Each root has exactly one root container; RamlModel relies on this when it calls
        // getRootNodes().get(0).
        roots.add(new RamlRootContainer(raml, this));
    }

    @Override
    public List<String> getBaseURIs() {
        lock(false);
        try {
            return baseURIs;
        } finally {
            unlock(false);
        }
    }

    @Override
    public List<IRestContainer> getRootNodes() {
        lock(false);
        try {
            return roots;
        } finally {
            unlock(false);
        }
    }

    @Override
    public NavigableMap<String, Object> getNodesMap() {
        lock(false);
        try {
            return nodesMap;
        } finally {
            unlock(false);
        }
    }

    @Override
    public IRestModelProvider getModelProvider() {
        return getModel().getModelProvider();
    }

    @Override
    public IRestModel getModel() {
        return model;
    }

    @Override
    public IRestProject getRestProject() {
        return getModel().getRestProject();
    }

    @Override
    public String getId() {
        return getModel().getName();
    }

    /**
     * Must run after all addMethod calls; each call builds a new TreeMap, so the keys come out
     * sorted by path.
     */
    public void load() {
        lock(true);
        try {
            nodesMap = new TreeMap<String, Object>();

            for (IRestMethod method : methods) {
                IRestContainer container = method.getParent();
                // The container is registered under its own path, such as "/users/", and then the
                // method under the method's path.
                addToNodesMap(container.getCanonicalPath(), container);
                addToNodesMap(method.getCanonicalPath(), method);
            }

            for (IRestContainer container : roots) {
                ((RamlRootContainer) container).setMethods(methods);
            }
            // The root list is made read-only only after the containers have received their
            // methods.
            roots = Collections.unmodifiableList(roots);

        } finally {
            unlock(true);

        }
    }

    /**
     * A missing path stores the element. An existing list gets the element appended. An equal
     * element is skipped. A different element turns the entry into a two-element list. For
     * example, two methods of one resource each register that container at the same path, and the
     * equality check stops the second entry.
     */
    private void addToNodesMap(String path, IRestModelElement el) {
        Object curValue = nodesMap.get(path);
        if (curValue == null) {
            nodesMap.put(path, el);
        } else if (curValue instanceof List) {
            ((List) curValue).add(el);
        } else if (!curValue.equals(el)) {
            List<IRestModelElement> list = new ArrayList<IRestModelElement>();
            list.add((IRestModelElement) curValue);
            list.add(el);
            nodesMap.put(path, list);
        }
    }

    private void lock(boolean write) {
        (write ? modelLock.writeLock() : modelLock.readLock()).lock();
    }

    private void unlock(boolean write) {
        (write ? modelLock.writeLock() : modelLock.readLock()).unlock();
    }

    public void addMethod(IRestMethod method) {
        this.methods.add(method);
    }
}
