/*
 * Turns workspace change events into viewer refreshes for changed gulpfile.js files.
 * resourceChanged walks the event's delta and collects matching resources that the optional
 * external validation service allows, then posts a refresh to the SWT UI thread.
 * isResourceAllowedByCodeMix finds that service by reflection and caches its method in a static
 * field shared by every instance.
 */
package org.eclipse.wst.jsdt.js.gulp.internal.ui;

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
	 * Set when a UI refresh is queued and cleared when it starts; each change event with
	 * matching files queues its own refresh.
	 */
	private volatile boolean _refreshing = false;
	private static final String FILENAME="gulpfile.js"; //$NON-NLS-1$

	public void resourceChanged(Viewer viewer, IResourceChangeEvent event) {
		final Viewer viewer2 = viewer;
		
		// skip if the resource is not allowed by MiX ValidationSettingsService.allowResourceProcessing
		if (!isResourceAllowedByCodeMix(event.getResource())){
			return;
		}

		final List<IResource> toRefresh = new ArrayList<IResource>();
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {
				
			// Returning false for a rejected resource prunes its subtree, so a gulpfile.js under a
			// rejected folder is never collected; the name match ignores case.
			public boolean visit(IResourceDelta delta) throws CoreException {
					IResource resource = delta.getResource();
					if (resource != null && isResourceAllowedByCodeMix(resource)) {
									
						if (FILENAME.equalsIgnoreCase(delta.getResource().getName())){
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

		// A visit failure is swallowed above, so anything collected before it is still refreshed.
		if (toRefresh.isEmpty()) {
			return;
		}

		_refreshing = true;
		// update viewer in gui thread
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				_refreshing = false;
				// Structured viewers refresh only the collected elements; other viewers refresh
				// entirely.
				if (viewer2 instanceof StructuredViewer) {
					for (IResource next : toRefresh) {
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
	 * Yields true for a null resource, a missing bundle or any failed lookup or call, so
	 * processing is allowed by default.
	 */
	static boolean isResourceAllowedByCodeMix(IResource resource) {
		if (resource == null)
			return true;
		
		// A failing cached call falls through and repeats the lookup, replacing the cached method.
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
			// The null target works only for a static method; otherwise invoke throws and the
			// catch returns true.
			Boolean result = (Boolean) _delegateMethod.invoke(null, new Object[] { resource });
			return result;
		}
		catch (Exception ex) {
			return true;
		}
	}
}
