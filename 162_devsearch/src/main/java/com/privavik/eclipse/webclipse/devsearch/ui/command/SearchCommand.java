package com.privavik.eclipse.webclipse.devsearch.ui.command;

import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.SearchUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Searches for the active part's current selection, as SearchAction does for its target part.
 * The event may be null: the part is taken from the active workbench page.
 */
public class SearchCommand extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		IWorkbenchPart part = page != null ? page.getActivePart() : null;
		if (part == null)
			throw new ExecutionException("No active part to search from"); //$NON-NLS-1$
		ISelectionProvider provider = part.getSite().getSelectionProvider();
		ISelection selection = provider != null ? provider.getSelection() : null;
		SearchUtil.doSearch(part, selection);
		return null;
	}
}
