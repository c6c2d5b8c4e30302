/*
 * Offers workbench adapters to the platform adapter mechanism. getAdapterList advertises exactly
 * one type, IWorkbenchAdapter, and getAdapter answers a request for that type with a
 * MyEclipseWorkspaceFile. Both methods look the type up by name on first need and share it through
 * the static field, so either may be called first.
 */
package com.privavik.myeclipse.ui.adapters;

import org.eclipse.core.runtime.IAdapterFactory;

public class MyEclipseFileAdapterFactory implements IAdapterFactory {
	static Class workbenchAdapterClass;

	public Object getAdapter(Object element, Class adapterType) {
		// An element that already implements the requested type is returned as it is, before any
		// class lookup.
		if (adapterType.isInstance(element))
			return element;
		Class workbenchAdapter = workbenchAdapterClass;
		if (workbenchAdapter == null) {
			try {
				workbenchAdapter = Class
						.forName("org.eclipse.ui.model.IWorkbenchAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			workbenchAdapterClass = workbenchAdapter;
		}
		if (adapterType == workbenchAdapter) {
			// A new instance is made on every call; any other requested type yields null.
			return new MyEclipseWorkspaceFile();
		} else {
			return null;
		}
	}

	public Class[] getAdapterList() {
		Class[] adapterList = new Class[1];
		Class workbenchAdapter = workbenchAdapterClass;
		if (workbenchAdapter == null) {
			try {
				workbenchAdapter = Class
						.forName("org.eclipse.ui.model.IWorkbenchAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			workbenchAdapterClass = workbenchAdapter;
		}
		adapterList[0] = workbenchAdapter;
		return adapterList;
	}
}
