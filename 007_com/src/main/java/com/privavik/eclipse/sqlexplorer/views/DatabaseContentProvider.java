/*
 * Supplies the database tree's levels: profile model, then profiles, then active sessions, then
 * database model elements. Children are computed again on every call from the plugin's session
 * model and the nodes themselves. getParent always returns null, and hasChildren computes children
 * only for profiles.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModel;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * DatabaseView tree content provider
 */
public class DatabaseContentProvider implements ITreeContentProvider {

	/**
	 * A shared empty result for elements that match no branch.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * The viewer input is handled like any other element, so a ConnectionProfileModel input yields
     * its profiles.
     */
    public Object[] getElements(final Object input) {
        return getChildren(input);
    }

    public void dispose() {
    }

    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    }

    public Object[] getChildren(final Object element) {
        // Element is the model
        if (element instanceof ConnectionProfileModel) {
            
        	ConnectionProfileModel profileModel = (ConnectionProfileModel) element;
            return profileModel.getElements();
        }
        // Element is a connection profile
        if (element instanceof IConnectionProfile) {
            
            SessionTreeModel sessionModel = SQLExplorerPlugin.getDefault().getSessionTreeModel();
            // A profile's children are its active sessions, read from the plugin's session model
            // on each call.
            return sessionModel.getActiveSessions((IConnectionProfile) element);
        }
        // Element is a SessionTreeNode
        if (element instanceof SessionTreeNode) {
            
            SessionTreeNode sessionNode = (SessionTreeNode) element;
            
        	// The model's root level is skipped: the children of each root are merged, so a
        	// session shows its grandchildren directly. Two roots with 3 and 2 children give 5
        	// entries.
        	Object[] dbModelRoots = sessionNode.getDatabaseModel().getChildren();
        	List chillins = new ArrayList();
        	for (int i = 0; i < dbModelRoots.length; i++) {
				IDatabaseModelElement root = (IDatabaseModelElement)dbModelRoots[i];
				chillins.addAll(Arrays.asList(root.getChildren()));
			}
            return chillins.toArray(new Object[0]);            
        }
        // Element is an IDatabaseModelElement
        if (element instanceof IDatabaseModelElement) {
            return ((IDatabaseModelElement) element).getChildren();
        }
        // A TableNode array is returned as its own children.
        if (element instanceof TableNode[])
            return (Object[]) element;

        return EMPTY_ARRAY;
    }

    public Object getParent(final Object child) {
        return null;
    }

    /**
     * Profiles can expand only when they have an active session, and columns are leaves. Every
     * other element reports true even if getChildren later returns nothing.
     */
    public boolean hasChildren(final Object element) {
        if (element instanceof IConnectionProfile) {
        
            if (getChildren(element).length > 0)
                return true;
            else
                return false;
        }
        else if (element instanceof ColumnNode){
            return false;
            }
        else
            return true;
    }
}
