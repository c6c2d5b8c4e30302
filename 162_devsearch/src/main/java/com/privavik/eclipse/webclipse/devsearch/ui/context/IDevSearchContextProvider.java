package com.privavik.eclipse.webclipse.devsearch.ui.context;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public interface IDevSearchContextProvider {

	/** Returns the <code>IDevSearchContext</code> object for the workbench part/selection. */
	IDevSearchContext getContext(IWorkbenchPart workbenchPart, ISelection selection);
	
}
