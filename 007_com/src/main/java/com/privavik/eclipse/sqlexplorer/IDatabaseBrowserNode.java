package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;

/**
 * Interface for contributed nodes in the Database Browser tree.
 */
public interface IDatabaseBrowserNode extends IDatabaseModelElement {

    /**
     * Called when the node is created.
     */
    public void init(ISession session, IDatabaseModelElement parent);

    /**
     * Sets the label of this node in the model tree.
     * 
     * @param label
     *                A label.
     */
    public void setLabel(String label);

    /**
     * The label of this node in the model tree.
     * 
     */
    public String getLabel();

    /**
     * The internal name of this node.
     */
    public String getName();
}
