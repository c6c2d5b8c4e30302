/*
 * Supplies the tree content for the call hierarchy view. A tree root yields its stored root
 * elements directly. Each element's children come from the language server through the handler,
 * either via the deferred manager created in inputChanged or, as a fallback, through a blocking
 * fetch in the active workbench window's progress context. The view's call mode is read on every
 * fetch, so switching modes changes what later expansions return.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class LSCallHierarchyContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY_ARRAY = new Object[0];

	private DeferredTreeContentManager deferredManager;
	private LSCallHierarchyView viewPart;

	/**
	 * Runs one request for a single element's calls and keeps the result for getCalls. A fresh
	 * instance is made for every fetch, so results never carry over between elements.
	 */
	private class CallHierarchyElementRunnable implements IRunnableWithProgress {

		private LSCallHierarchyElement callHierarchyElement;
		private LSCallHierarchyElement[] calls = null;

		CallHierarchyElementRunnable(LSCallHierarchyElement callHierarchyElement) {
			this.callHierarchyElement = callHierarchyElement;
		}

		/**
		 * Reads the call mode when it runs, not when it is built, and creates a new handler over
		 * the view's current language server each time.
		 */
		public void run(IProgressMonitor pm) {
			LSCallHierarchyElementHandler handler = new LSCallHierarchyElementHandler(viewPart.getLanguageServer());
			// mode 0 is the caller hierarchy (incoming calls), otherwise callee hierarchy (outgoing calls)
			if (viewPart.getCallMode() == 0) {
				CallHierarchyIncomingCallsParams params = new CallHierarchyIncomingCallsParams(
						callHierarchyElement.getCallHierarchyItem());
				calls = handler.getIncomingCalls(params);
			} else {
				CallHierarchyOutgoingCallsParams params = new CallHierarchyOutgoingCallsParams(
						callHierarchyElement.getCallHierarchyItem());
				calls = handler.getOutgoingCalls(params);
			}
		}

		/**
		 * Returns an empty array instead of null when run never assigned calls, so callers can
		 * iterate the result without a check.
		 */
		LSCallHierarchyElement[] getCalls() {
			if (calls != null) {
				return calls;
			}
			return new LSCallHierarchyElement[0];
		}
	}

	public LSCallHierarchyContentProvider(LSCallHierarchyView part) {
		viewPart = part;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof LSCallHierarchyTreeRoot) {
			LSCallHierarchyTreeRoot dummyRoot = (LSCallHierarchyTreeRoot) parentElement;
			return dummyRoot.getRoots();
		} else if (parentElement instanceof LSCallHierarchyElement) {
			// deferredManager stays null until inputChanged has seen an AbstractTreeViewer. When
			// it returns null children, the synchronous fetch below runs instead.
			if (deferredManager != null) {
				Object[] children = deferredManager
						.getChildren(new LSDeferredCallHierarchyElementWrapper(this, (LSCallHierarchyElement) parentElement));
				if (children != null)
					return children;
			}
			return fetchChildren((LSCallHierarchyElement) parentElement);
		}
		return EMPTY_ARRAY;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	public void dispose() {

	}

	@Override
	public boolean hasChildren(Object element) {
		// Every object except the empty-root marker reports children, so elements look expandable
		// before the server has been asked.
		if (element == LSCallHierarchyTreeRoot.EMPTY_ROOT)
			return false;
		else
			return true;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Pending deferred fetches for the old roots are cancelled before a new manager replaces
		// the old one.
		if (oldInput instanceof LSCallHierarchyTreeRoot) {
			final LSCallHierarchyElement[] roots = ((LSCallHierarchyTreeRoot) oldInput).getRoots();
			cancelJobs(roots);
		}
		if (viewer instanceof AbstractTreeViewer) {
			deferredManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer, viewPart.getSite());
		}
	}

	public LSCallHierarchyView getViewPart() {
		return viewPart;
	}

	public void doneFetching() {

	}

	public void startFetching() {

	}

	protected Object[] fetchChildren(LSCallHierarchyElement element) {

		IRunnableContext context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		CallHierarchyElementRunnable runnable= new CallHierarchyElementRunnable(element);
		try {
			// Forks the runnable and allows cancelling. A failure inside run yields no children,
			// while an interruption is logged and whatever the runnable stored is still returned.
			context.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			return EMPTY_ARRAY;
		} catch (InterruptedException e) {
			LanguageServerPlugin.logError(e);
		}
		return runnable.getCalls();
	}

	protected void collapseAndRefresh(LSCallHierarchyElement element) {
		LSCallHierarchyViewer viewer= viewPart.getViewer();
		viewer.refresh(element);
	}

	void cancelJobs(LSCallHierarchyElement[] elements) {
		if (deferredManager == null || elements == null)
			return;

		for (LSCallHierarchyElement element : elements) {
			deferredManager.cancel(element);
		}
	}
}
