/*
 * Turns workspace change events into viewer refreshes for changed package.json files, merging
 * bursts of events into one UI update. Each event's matching resources go into a shared pending
 * list. Only the first event after an idle period posts a runnable to the SWT UI thread. That
 * runnable takes everything pending at the moment it starts. Resource filtering goes through the
 * same reflective, cached service check used for gulp files.
 */
package org.eclipse.wst.jsdt.js.npm.internal.ui;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class RefreshHelper {
	/**
	 * True while a UI runnable is queued but not yet started; read and written only while holding
	 * the _pending monitor.
	 */
	private volatile boolean _refreshing = false;
	/**
	 * Resources awaiting refresh, shared between event threads and the UI thread and guarded by
	 * its own monitor.
	 */
	private final List<IResource> _pending = new ArrayList<IResource>();
	private static final String FILENAME="package.json"; //$NON-NLS-1$

	public void resourceChanged(Viewer viewer, IResourceChangeEvent event) {
		final Viewer viewer2 = viewer;
		
		// skip if the resource is not allowed by MiX ValidationSettingsService.allowResourceProcessing
		if (!isResourceAllowedByCodeMix(event.getResource()))
			return;

		final List<IResource> toRefresh = new ArrayList<IResource>();
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {
				
			public boolean visit(IResourceDelta delta) throws CoreException {
					IResource resource = delta.getResource();
					if (resource != null && isResourceAllowedByCodeMix(resource)) {
									
						if (FILENAME.equalsIgnoreCase(delta.getResource().getName())) {
							toRefresh.add(delta.getResource());
						}
						return true;
					}
					return false;
				}
			});
		} catch (CoreException e) {
			// do nothing
		}

		if (toRefresh.isEmpty()) {
			return;
		}

		// If events A and B both arrive before the UI thread runs, A posts the runnable and B only
		// appends, so one runnable refreshes both sets.
		synchronized (_pending) {
			_pending.addAll(toRefresh);
			if (_refreshing)
				return;
			_refreshing = true;
		}
		// update viewer in gui thread
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				final List<IResource> batch;
				// The flag is cleared and the list copied under one lock, so an event arriving
				// later either lands in this batch or posts a new runnable.
				synchronized (_pending) {
					_refreshing = false;
					batch = new ArrayList<IResource>(_pending);
					_pending.clear();
				}
				if (viewer2 instanceof StructuredViewer) {
					// A resource reported by several events appears more than once in the batch
					// and is refreshed each time.
					for (IResource next : batch) {
						((StructuredViewer)viewer2).refresh(next);
					}	
				} else {					
					viewer2.refresh();
				}

			}
		});
	}
	
	static private Method _delegateMethod;
	
	/**
	 * Yields true for a null resource, a missing bundle or any failed reflective lookup or call; a
	 * failing cached call repeats the lookup.
	 */
	static boolean isResourceAllowedByCodeMix(IResource resource) {
		if (resource == null)
			return true;
		
		if (_delegateMethod != null) {
			try {
				Boolean result = (Boolean) _delegateMethod.invoke(null, new Object[] { resource });
				return result;
			}
			catch (Exception ex) {}
		}

		Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.core");
		if (bundle == null)
			return true;
		
		try {
			Class<?> clazz = bundle.loadClass("com.privavik.eclipse.code.core.languages.ValidationSettingsService");
			_delegateMethod = clazz.getDeclaredMethod("allowResourceProcessing", new Class<?>[] { IResource.class });
			Boolean result = (Boolean) _delegateMethod.invoke(null, new Object[] { resource });
			return result;
		}
		catch (Exception ex) {
			return true;
		}
	}
}
