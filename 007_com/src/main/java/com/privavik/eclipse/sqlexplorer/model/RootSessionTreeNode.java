/*
 * Top node of the session tree, holding open sessions as its children in insertion order and
 * describing their count as text.
 */
package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.ArrayList;

public class RootSessionTreeNode implements ISessionTreeNode {

	private ArrayList _children = new ArrayList(10);
	
	/**
	 * The typed array needs every child to be a SessionTreeNode, even though add accepts any
	 * ISessionTreeNode.
	 */
	public SessionTreeNode[] getSessionTreeNodes() {
		return (SessionTreeNode[]) _children.toArray(new SessionTreeNode[0]);
	}

	
	public Object[] getChildren() {
		return _children.toArray();
	}

	public Object getParent() {
		return null;
	}
	
	/**
	* @see java.lang.Object#toString()
	*/
	public String toString() {
		int childCount = _children.size();
		if(childCount == 0)
      return Messages.RootSessionTreeNode_no_active_sessions; 
		else if(childCount == 1)
      return Messages.RootSessionTreeNode_1_active_session; 
		else
			return Messages.format(Messages.RootSessionTreeNode_active_sessions, _children.size()); 
	}

	public void add(ISessionTreeNode node){
		_children.add(node);
	}
	
	public void remove(SessionTreeNode nd){
		_children.remove(nd);
	}
	
	public void closeAllConnections() {
		// Closes sessions over a snapshot, so the loop is not disturbed if closing a session
		// changes the child list.
		Object[] children = _children.toArray();
		for (int i = 0; i < children.length; i++) {
			((SessionTreeNode) children[i]).close();
		}
	}


}
