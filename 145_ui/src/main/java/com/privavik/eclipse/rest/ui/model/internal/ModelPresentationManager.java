/*
 * Keeps the current presentation tree for a model and display mode, rebuilds it whenever either
 * changes, and tells a single listener what changed. Both setters hold the write lock while
 * rebuilding, so the listener also runs under it. The presentation field is volatile, so
 * getPresentation sees the latest published list without locking. rebuildRepresentation asks the
 * factory for a fresh tree, sorts its top level, and compares it with the previous tree to decide
 * whether the listener gets null, a list of changed nodes, or no call.
 */
package com.privavik.eclipse.rest.ui.model.internal;

import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.ui.model.PresentationMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ModelPresentationManager {
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private volatile List<ModelPresentationNode> presentation;
    private IRestModelRoot model = null;
    private PresentationMode presentationMode = PresentationMode.HIERARCHICAL;
    private IModelPresentationChangeListener listener;

    public interface IModelPresentationChangeListener {
        /**
         * Called when the presentation of the REST model changes. Client should
         * get new presentation by calling the getPresentation() method.
         * 
         * @param presentationMode new model mode
         * @param restModel REST model
         * @param presentation optional, changed presentation. If null, assume all changed. If empty list, assume nothing changed
         */
        public void presentationChanged(PresentationMode presentationMode,
            IRestModelRoot restModel, List<ModelPresentationNode> presentation);
    }

    public ModelPresentationManager(IModelPresentationChangeListener listener) {
        this.listener = listener;
    }

    public void setModel(IRestModelRoot model) {
        lock.writeLock().lock();
        try {
            this.model = model;
            rebuildRepresentation();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void setPresentationMode(PresentationMode presentationMode) {
        lock.writeLock().lock();
        try {
            // Setting the current mode again does nothing and sends no notification.
            if(this.presentationMode == presentationMode) {
                return;
            }
            this.presentationMode = presentationMode;

            // Before any model has been set there is nothing to rebuild, so only the mode is
            // stored; the next setModel builds with it.
            if(presentation != null) {
                rebuildRepresentation();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void rebuildRepresentation() {
        List<ModelPresentationNode> newPresentation = 
            PresentationCreatorFactory.create(presentationMode, model).getPresentation();
                
        // sort at the top level only
        Collections.sort(newPresentation, new Comparator<ModelPresentationNode>() {
            @Override
            public int compare(ModelPresentationNode o1, ModelPresentationNode o2) {
                return o1.compareTo(o2);
            }
        });
        // The published list is read-only, so callers of getPresentation cannot reorder or resize
        // it.
        newPresentation = Collections.unmodifiableList(newPresentation);

        List<ModelPresentationNode> changedNodes = null;
        // On the first build there is no old tree, so changedNodes stays null and the listener is
        // told that everything changed.
        if(presentation != null) {
            changedNodes = new ArrayList<ModelPresentationNode>();
            if(!calculateDifference(presentation, newPresentation, changedNodes)) {
                changedNodes = null;
            }
        }

        this.presentation = newPresentation;

        // An empty list means the two trees matched at every level, so the listener is not called.
        if(changedNodes == null || !changedNodes.isEmpty()) {
            listener.presentationChanged(presentationMode, model, changedNodes);
        }
    }

    /**
     * Walks both trees in step. It returns false when a level cannot be matched pair by pair,
     * either because the sizes differ or because a pair is unequal. A child level that fails marks
     * its new parent as changed. For example, old [A(x)] against new [A(x,y)]: the top level
     * matches, A's children differ in size, so A is added and the method returns true. Nodes
     * already collected before a false result are discarded by the caller.
     */
    private boolean calculateDifference(
        Collection<ModelPresentationNode> oldPresentation,
        Collection<ModelPresentationNode> newPresentation, 
        Collection<ModelPresentationNode> difference) {
        // easiest - we cannot compare when sizes are different 
        if(oldPresentation.size() != newPresentation.size()) {
            return false;
        }

        Iterator<ModelPresentationNode> oldIt = oldPresentation.iterator();
        Iterator<ModelPresentationNode> newIt = newPresentation.iterator();
        while(oldIt.hasNext() && newIt.hasNext()) {
            ModelPresentationNode oldEl = oldIt.next(); 
            ModelPresentationNode newEl = newIt.next();

            // Equality compares only the path and the primary model element, not the children.
            if(!oldEl.equals(newEl)) {
                return false;
            }

            // children calculation - a node whose children cannot be compared is marked as changed
            if(!calculateDifference(oldEl.getChildren(), newEl.getChildren(), difference)) {
                difference.add(newEl);
            }
        }

        return true;
    }

    public List<ModelPresentationNode> getPresentation() {
        // Null until setModel has run once.
        return presentation;
    }

    public PresentationMode getPresentationMode() {
        return presentationMode;
    }
}
