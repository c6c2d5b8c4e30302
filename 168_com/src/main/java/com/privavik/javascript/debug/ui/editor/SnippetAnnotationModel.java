package com.privavik.javascript.debug.ui.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

/**
 * Implements an annotation model for script code where breakpoint markers are
 * all fake (everywhere)
 * 
 */
public class SnippetAnnotationModel extends AbstractMarkerAnnotationModel {
	
	/** Breakpoint marker type (value <code>"com.privavik.javascript.debug.scriptBreakpointMarker"</code>) */
	private static final String SNIPPET_BREAKPOINT_MARKER_TYPE= "com.privavik.javascript.debug.scriptBreakpointMarker"; //$NON-NLS-1$

	private IResourceChangeListener resourceChangeListener;
	
	/*
	 * @see org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel#deleteMarkers(org.eclipse.core.resources.IMarker[])
	 */
	protected void deleteMarkers(IMarker[] markers) throws CoreException {
		
		// Only markers that isAcceptable accepts are deleted; any others in the array are left
		// alone.
		final List toDelete = new ArrayList();

		for (int i = 0; i < markers.length; i++) {
			
			final IMarker marker = markers[i];
			if (!isAcceptable(marker)) {
				continue;
		  }
			
			toDelete.add(marker); 
		}

		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IWorkspaceRoot root = workspace.getRoot();
		// A rule on the workspace root covers every marker, so all deletions run as one workspace
		// operation and listeners get one batched change event.
		ISchedulingRule rule = workspace.getRuleFactory().createRule(root);
		
		final IWorkspaceRunnable deleteBreakpoints = new IWorkspaceRunnable() {
			
			public void run(IProgressMonitor monitor) throws CoreException {

				Iterator i = toDelete.iterator(); 
				while (i.hasNext()) {
					
					IMarker marker = (IMarker) i.next();

					marker.delete();
				}
			}
		};

		workspace.run(deleteBreakpoints, rule, 0, null);
	}

	
	/**
	 * Returns whether the given marker is acceptable for this annotation model.
	 * This implementation accepts only snippet breakpoint markers.
	 * 
	 * @param marker the marker to be tested
	 * @return <code>true</code> if marker is acceptable
	 */ 
	protected boolean isAcceptable(IMarker marker) {
		try {
			if (SNIPPET_BREAKPOINT_MARKER_TYPE.equals(marker.getType()))
				return true; 
		} catch (CoreException e) {
		}
		return false;
	}


	/**
	 * Registers the marker change listener with the workspace.
	 *
	 * @param listen <code>true</code> if marker changes should be listened to
	 */
	protected void listenToMarkerChanges(boolean listen) {
		// getResourceChangeListener always hands back the same instance, so the remove call
		// detaches the listener that was added.
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		if (listen)
			workspace.addResourceChangeListener(getResourceChangeListener());
		else
			workspace.removeResourceChangeListener(getResourceChangeListener());
	}
	
	protected IMarker[] retrieveMarkers() throws  CoreException {

		final IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
		// Only markers of exactly this type (subtypes excluded) that sit on the workspace root
		// itself (DEPTH_ZERO) are found.
		final IMarker[] candidates= root.findMarkers(SNIPPET_BREAKPOINT_MARKER_TYPE, false, IResource.DEPTH_ZERO);
		// Callers always get an array, never null, even when nothing matches.
		if (candidates == null || candidates.length == 0)
			return new IMarker[0];

		final List markers= new ArrayList(candidates.length);
		for (int i= 0; i < candidates.length; i++) {
			IMarker marker= candidates[i];
			if (isAcceptable(marker))
				markers.add(marker);
		}
		
		final int count= markers.size();
		if (count == 0)
			return new IMarker[0];
		else
			return (IMarker[]) markers.toArray(new IMarker[count]);
	}
	
	/**
	 * Lazily creates the listener that is passed to the workspace so that
	 * the markers will be updated.
	 */
	private IResourceChangeListener getResourceChangeListener() {
		if (resourceChangeListener == null) {
			resourceChangeListener = new IResourceChangeListener() {

				public void resourceChanged(IResourceChangeEvent event) {

					final IResourceDelta rootDelta = event.getDelta();
					// Events that carry no delta have no marker changes to apply.
					if (rootDelta == null) {
						return;
					}
					final IResourceDelta[] children = rootDelta.getAffectedChildren();
					if (children.length == 0) {
						return;
					}
					// Only the marker deltas of the first affected child are applied; further
					// children are not read.
					final IResourceDelta delta = children[0];
					if (delta != null) {
						update(delta.getMarkerDeltas());
					}
				}
				
			};
		}
		return resourceChangeListener;
	}

	 /**
     * Updates this model upon marker changes.
     * 
     * @param markerDeltas the marker deltas
     */
    protected void update(IMarkerDelta[] markerDeltas) {
    	
        // With no deltas there is nothing to change, and no model-changed event is fired.
        if (markerDeltas.length ==0) {
            return;                                                              
        }
        
        for (int i = 0; i < markerDeltas.length; i++) {
        
        	final IMarkerDelta delta = markerDeltas[i];
        
        	// Kinds other than ADDED, REMOVED and CHANGED are ignored.
        	switch(delta.getKind()) {
            
	            case IResourceDelta.ADDED :
	                addMarkerAnnotation(delta.getMarker());
	                break;
	                
	            case IResourceDelta.REMOVED:
	                removeMarkerAnnotation(delta.getMarker());
	                break;
	                
	            case IResourceDelta.CHANGED:
	                if (hasLocationChanged(delta)) {
	                	modifyMarkerAnnotation(delta.getMarker());
	                }
	                break;
        	}
        }
        
        // Listeners are notified once, after all deltas are applied.
        fireModelChanged();
    }

    //returns true if the marker delta is for a marker with different positions
    private boolean hasLocationChanged(IMarkerDelta delta) {
    	
    	final IMarker marker= delta.getMarker();
		// The delta holds the values from before the change. Missing attributes read as -1, so
		// adding or removing one counts as a move; CHAR_START going from 10 to 14 returns true.
		if (marker.getAttribute(IMarker.CHAR_START, -1) != delta.getAttribute(IMarker.CHAR_START, -1) ||
				marker.getAttribute(IMarker.CHAR_END, -1) != delta.getAttribute(IMarker.CHAR_END, -1) ||
				marker.getAttribute(IMarker.LINE_NUMBER, -1) != delta.getAttribute(IMarker.LINE_NUMBER, -1)) {
			return true; // position may have changed
		}
		
		return false;
	}
}
