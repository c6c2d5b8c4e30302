/*
 * Filters viewer elements, hiding folders named META-INF or WEB-INF in any letter case. Every
 * other element is kept, including elements that do not adapt to IFolder.
 */
package com.privavik.eclipse.jsf.wizards;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Viewer filter that hides META-INF and WEB-INF folders.
 */
final class WebMetaInfFilter extends ViewerFilter {
	/**
	 * Static cache of the IFolder class, looked up by name on the first call to select and reused
	 * after that.
	 */
	static Class cachedClass;

	public boolean select(final Viewer theViewer, final Object theParentElement,
			final Object theElement) {
		// Every element is cast to IAdaptable, so the viewer must supply only adaptable elements.
		final IAdaptable adaptable = (IAdaptable) theElement;
		Class folderClass = cachedClass;
		if (folderClass == null) {
			try {
				folderClass = Class.forName("org.eclipse.core.resources.IFolder");
			} catch (ClassNotFoundException nex) {
				throw new NoClassDefFoundError(nex.getMessage());
			}
			cachedClass = folderClass;
		}
		// A null adapter means the element is not a folder, so it is kept. For example, a folder
		// named "Web-Inf" is hidden.
		final IFolder folder = (IFolder) adaptable.getAdapter(folderClass);
		if (folder != null) {
			String name = folder.getName();
			if (name.equalsIgnoreCase("meta-inf")
					|| name.equalsIgnoreCase("web-inf")) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
}
