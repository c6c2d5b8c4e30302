package com.privavik.eclipse.code.debug.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Labels workspace resources with their name and workbench icon. In a resource selection dialog
 * (the constructor that takes one) a resource's name is followed by the path of its folder, so that
 * files of the same name can be told apart.
 */
public class ResourcesLabelProvider extends LabelProvider {

	private final WorkbenchLabelProvider workbenchLabels = new WorkbenchLabelProvider();
	private final boolean qualified;

	public ResourcesLabelProvider() {
		this.qualified = false;
	}

	public ResourcesLabelProvider(ProgramSelectionDialog dialog) {
		this.qualified = dialog != null;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof IResource)) {
			return super.getText(element);
		}
		IResource resource = (IResource) element;
		if (qualified && resource.getParent() != null && resource.getType() != IResource.PROJECT) {
			return resource.getName() + " - " + resource.getParent().getFullPath().makeRelative().toString(); //$NON-NLS-1$
		}
		return resource.getName();
	}

	@Override
	public Image getImage(Object element) {
		return workbenchLabels.getImage(element);
	}

	@Override
	public void dispose() {
		workbenchLabels.dispose();
		super.dispose();
	}
}
