/*
 * Wraps one call-hierarchy element so the workbench can load its children in a background job.
 * fetchDeferredChildren asks the view's language server for incoming or outgoing calls, depending
 * on the view's call mode, and passes them to the collector. It brackets that work with the
 * provider's startFetching and doneFetching calls. getRule gives every fetch the same scheduling
 * rule id, so these jobs run one at a time. Label, equality and hash come from the wrapped
 * element.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class LSDeferredCallHierarchyElementWrapper implements IDeferredWorkbenchAdapter {

	/**
	 * Two instances conflict only when their ids are equal, which lets unrelated jobs keep running
	 * in parallel.
	 */
	private static class BatchSimilarSchedulingRule implements ISchedulingRule {
		
		public BatchSimilarSchedulingRule(String id) {
			this.id = id;
		}
		
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule instanceof BatchSimilarSchedulingRule) {
				return ((BatchSimilarSchedulingRule)rule).id.equals(id);
			}
			return false;
		}

		/**
		 * A rule contains only itself, so no rule of this type nests inside another.
		 */
		@Override
		public boolean contains(ISchedulingRule rule) {
			if (this == rule) {
				return true;
			}
			return false;
		}
		
		public String id;
	}
	
	private final LSCallHierarchyContentProvider provider;
 	private LSCallHierarchyElement elementWrapper;
 	
 	LSDeferredCallHierarchyElementWrapper(LSCallHierarchyContentProvider provider,
 			LSCallHierarchyElement methodWrapper) {
 		this.provider = provider;
 		this.elementWrapper = methodWrapper;
 	}
 	
	private LSCallHierarchyElement getElementWrapper() {
		return this.elementWrapper;
	}
	
	/**
	 * Returns null, after logging, if building the handler or the request throws; the monitor is
	 * not consulted here.
	 */
	private Object getCalls(IProgressMonitor monitor) {
		LSCallHierarchyElement[] calls = null;
		try {
			LSCallHierarchyElementHandler handler = new LSCallHierarchyElementHandler(
					getProvider().getViewPart().getLanguageServer());
			
			// call mode 0 means incoming calls
			if (getProvider().getViewPart().getCallMode() == 0) {
				// Both branches wrap the same call-hierarchy item; only the request kind differs.
				CallHierarchyIncomingCallsParams params = new CallHierarchyIncomingCallsParams(elementWrapper.getCallHierarchyItem());
				calls = handler.getIncomingCalls(params);
			} else {
				CallHierarchyOutgoingCallsParams params = new CallHierarchyOutgoingCallsParams(elementWrapper.getCallHierarchyItem());
				calls = handler.getOutgoingCalls(params);
			}
		} catch (Exception e) {
			LanguageServerPlugin.logError(e);
		}
		return calls;
	}
	
	private LSCallHierarchyContentProvider getProvider() {
		return provider;
	}
	
	@Override
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		
		// Relies on the workbench passing this same adapter type as the object.
		LSDeferredCallHierarchyElementWrapper deferredMethodWrapper = (LSDeferredCallHierarchyElementWrapper)object;
		try {
			// Paired with doneFetching in the finally block, so the provider is told fetching
			// ended even after a cancel or an error.
			provider.startFetching();
			
			collector.add((Object[]) deferredMethodWrapper.getCalls(monitor), monitor);
			collector.done();
		} catch (OperationCanceledException ce) {
			// The element is read here, off the UI thread, so the posted lambda only captures it.
			LSCallHierarchyElement methodWrapper = deferredMethodWrapper.getElementWrapper();
			// UI work must run on the display thread, and by then the view may be closed, so the
			// lambda checks for disposal before collapsing.
			Display.getDefault().asyncExec(() -> {
				LSCallHierarchyView viewPart = provider.getViewPart();
				if (viewPart == null || viewPart.getViewer().getControl().isDisposed()) {
					return;
				}
				
				provider.collapseAndRefresh(methodWrapper);
			});
		} catch (Exception e) {
			LanguageServerPlugin.logError(e);
		} finally {
			provider.doneFetching();
		}
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public ISchedulingRule getRule(Object object) {
		// A new rule is built on each call, but the shared id makes all of them conflict with one
		// another.
		return new BatchSimilarSchedulingRule("com.privavik.eclipse.lsp4e.operations.callHierarchy.deferredWrapper");
	}

	@Override
	public Object[] getChildren(Object object) {
		LSDeferredCallHierarchyElementWrapper deferredMethodWrapper = (LSDeferredCallHierarchyElementWrapper)object;
		// Unlike fetchDeferredChildren, this asks the provider directly and returns its result
		// unchanged.
		Object result = provider.fetchChildren(deferredMethodWrapper.getElementWrapper());
		return (Object[]) result;
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	@Override
	public String getLabel(Object o) {
		return elementWrapper.getCallHierarchyItem().getName();
	}

	@Override
	public Object getParent(Object o) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash both defer to the wrapped element, so they stay consistent for
		// hash-based viewer lookups.
		return this.elementWrapper.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return this.elementWrapper.hashCode();
	}
}
