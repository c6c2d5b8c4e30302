/*
 * Turns resource change events into viewer refreshes for files named gruntfile.js, ignoring case.
 * Each event's delta is walked, skipping any subtree that isResourceAllowedByCodeMix refuses, and
 * matching resources go into a shared pending list. Only an event arriving while no refresh is
 * queued posts a runnable to the display thread. Later events just add to the list, and the
 * runnable takes and clears everything pending before refreshing.
 */
package org.eclipse.wst.jsdt.js.grunt.internal.ui;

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

public class RefreshHelper {

	/**
	 * This is true while a refresh is queued. Events that arrive before the UI thread runs it are
	 * merged into the queued refresh.
	 */
	private volatile boolean _refreshing = false;
	/**
	 * Guarded by its own monitor, and _refreshing is read and written under the same lock.
	 */
	private final List<IResource> _pending = new ArrayList<IResource>();
	private static Method _delegateMethod;

	private static final String FILENAME = "gruntfile.js"; //$NON-NLS-1$

	public void resourceChanged(final Viewer viewer, IResourceChangeEvent event) {
		// A null event resource passes this check, so such events still walk their delta.
		boolean allowed = isResourceAllowedByCodeMix(event.getResource());

		if (allowed) {
			final List<IResource> toRefresh = new ArrayList<IResource>();
			try {
				event.getDelta().accept(new IResourceDeltaVisitor() {

					public boolean visit(IResourceDelta delta) throws CoreException {
						IResource resource = delta.getResource();
						if (resource != null && isResourceAllowedByCodeMix(resource)) {

							if (FILENAME.equalsIgnoreCase(delta.getResource().getName())) {
								toRefresh.add(delta.getResource());
							}
							// Returning true descends into the children of any allowed resource,
							// whether or not it matched.
							return true;
						}
						return false;
					}
				});
			} catch (CoreException ce) {
				// Ignore
			}

			if (toRefresh.isEmpty()) {
				return;
			}

			synchronized (_pending) {
				_pending.addAll(toRefresh);
				// A refresh is already queued and will pick up these resources when it runs.
				if (_refreshing) {
					return;
				}
				_refreshing = true;
			}
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					List<IResource> resources;
					synchronized (_pending) {
						// Cleared under the lock before the copy, so an event arriving after this
						// point queues a new runnable rather than being dropped.
						_refreshing = false;
						resources = new ArrayList<IResource>(_pending);
						_pending.clear();
					}
					// A StructuredViewer refreshes each pending element, and a resource added
					// twice is refreshed twice; any other viewer gets one full refresh.
					if (viewer instanceof StructuredViewer) {
						for (IResource next : resources) {
							((StructuredViewer) viewer).refresh(next);
						}
					} else {
						viewer.refresh();
					}
				}
			});
		}
	}

	// Defer to Code to allow or disallow processing of a workspace resource
	static boolean isResourceAllowedByCodeMix(IResource resource) {
		if (resource == null) {
			return true;
		}

		// Method has already been loaded and cached
		if (_delegateMethod != null) {
			try {
				// A cached method that throws falls through to a fresh lookup below, and any
				// failure there answers true.
				Boolean result = (Boolean) _delegateMethod.invoke(null, resource);
				return result.booleanValue();
			} catch (Exception e) {
				// Ignore and error on allowed side
			}
		}

		Bundle b = Platform.getBundle("com.privavik.eclipse.code.core"); //$NON-NLS-1$
		if (b == null) {
			return true;
		}
		try {
			Class<?> c = b.loadClass("com.privavik.eclipse.code.core.languages.ValidationSettingsService"); //$NON-NLS-1$
			_delegateMethod = c.getDeclaredMethod("allowResourceProcessing", new Class[] { IResource.class }); //$NON-NLS-1$

			Boolean result = (Boolean) _delegateMethod.invoke(null, new Object[] { resource });
			return result.booleanValue();
		} catch (Exception e) {
			// Ignore and error on allowed side
		}

		return true;
	}
}
