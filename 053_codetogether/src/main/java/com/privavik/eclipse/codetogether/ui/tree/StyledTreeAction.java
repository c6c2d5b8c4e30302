package com.privavik.eclipse.codetogether.ui.tree;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Implementation of the action.
 */
public abstract class StyledTreeAction implements IStyledTreeAction {
	
	private String label;
	private ImageDescriptor treeImage;
	private ImageDescriptor menuImage;
	
	/**
	 * All three values are stored exactly as given and are not null-checked.
	 */
	public StyledTreeAction(String label, ImageDescriptor treeImage,
			ImageDescriptor menuImage) {
		this.label = label;
		this.treeImage = treeImage;
		this.menuImage = menuImage;
	}

	/**
	 * @return returns the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return returns the treeImage
	 */
	public ImageDescriptor getInTreeImage() {
		return treeImage;
	}

	/**
	 * @return returns the menuImage
	 */
	public ImageDescriptor getInMenuImage() {
		return menuImage;
	}
	
	/**
	 * By default the action is enabled for every node. Subclasses override this to restrict it.
	 */
	public boolean isEnabled(Object node) {

		return true;

	}

}
