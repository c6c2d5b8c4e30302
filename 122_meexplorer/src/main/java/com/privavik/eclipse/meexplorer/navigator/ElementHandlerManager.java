package com.privavik.eclipse.meexplorer.navigator;

import com.privavik.eclipse.meexplorer.MEExplorerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Holds the element handlers contributed to the extension point
 * com.privavik.eclipse.meexplorer.elementHandlers, each an elementHandler element with a class
 * attribute naming an IElementHandler. The list is empty until initialize() runs at plug-in start.
 */
public class ElementHandlerManager {

	public static final String EXTENSION_POINT_ID = MEExplorerPlugin.PLUGIN_ID + ".elementHandlers"; //$NON-NLS-1$

	private static final ElementHandlerManager instance = new ElementHandlerManager();

	private final List<IElementHandler> elementHandlerList = new ArrayList<IElementHandler>();

	private ElementHandlerManager() {
	}

	public static ElementHandlerManager getInstance() {
		return instance;
	}

	/**
	 * Reads the contributed handlers again; a handler whose class cannot be created is logged and
	 * left out.
	 */
	public synchronized void initialize() {
		elementHandlerList.clear();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (IConfigurationElement element : elements) {
			try {
				Object handler = element.createExecutableExtension("class"); //$NON-NLS-1$
				if (handler instanceof IElementHandler) {
					elementHandlerList.add((IElementHandler) handler);
				}
			} catch (CoreException e) {
				MEExplorerPlugin.getDefault().log("Failed to create the explorer element handler of " //$NON-NLS-1$
						+ element.getContributor().getName(), e, IStatus.ERROR);
			}
		}
	}

	public List<IElementHandler> getElementHandlerList() {
		return elementHandlerList;
	}
}
