package com.privavik.eclipse.codetogether.ui.tree;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Specification of an action that can be attached to a styled tree node.
 */
public interface IStyledTreeAction {

	/**
	 * Name of the action.
	 */
	public String getLabel();
	
	/**
	 * Small image for the tree.
	 */
	public ImageDescriptor getInTreeImage();
	
	/**
	 * Small image for the drop down menu
	 */
	
	public ImageDescriptor getInMenuImage();
	
	/**
	 * Returns true if the action is available.
	 */
	public boolean isEnabled(Object node);
	
	/**
	 * Executes the action on the node.
	 */
	public void execute(Object node);
}
