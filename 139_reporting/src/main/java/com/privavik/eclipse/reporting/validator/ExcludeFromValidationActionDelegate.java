/*
 * Menu action that toggles per-project validation overrides for the selected workspace resources.
 * selectionChanged must run before run, because it records the selection, its project and its
 * shared check state in fields that run reads. run loads two comma-separated path lists,
 * "validator.Checked" and "validator.Unchecked", from the project's preferences and updates them
 * for each selected resource. It then saves them and either clears the selection's validation
 * markers or validates it again. Paths are project-relative, and the project root is saved as "/".
 */
package com.privavik.eclipse.reporting.validator;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.ui.action.ClearValidationMarkersAction;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;
import org.eclipse.wst.validation.internal.ui.ValidationMenuAction;
import org.osgi.service.prefs.BackingStoreException;

public class ExcludeFromValidationActionDelegate implements IObjectActionDelegate
{
	/**
	 * These three fields are set by isEnabled from the latest selection and are needed by run.
	 */
	private IProject project;
	private boolean isChecked;
	private Object[] resources;
	private boolean dontUpdateMarkers;
	
	/**
	 * With true, run only records the overrides: the selected resources' markers are neither
	 * cleared nor validated again (for folders of generated files the caller fills afterwards).
	 */
	public void setDontUpdateMarkers( boolean dontUpdateMarkers ) {
		this.dontUpdateMarkers = dontUpdateMarkers;
	}
	
	public void setActivePart( IAction actIn, IWorkbenchPart tarIn) {		
	}

	public void run( IAction actIn) {
		IEclipsePreferences projectNode = getProjectNode( project );
		HashSet checkedSet = new HashSet();
		HashSet uncheckedSet = new HashSet();
		
		processList( checkedSet, projectNode, "validator.Checked" );
		processList( uncheckedSet, projectNode, "validator.Unchecked" );
		
		// The project root is stored as "/" but handled as an empty relative path
		if ( checkedSet.contains( "/" ) ) {
			checkedSet.remove( "/" );
			// Ancestor lookups below compare the project's empty relative path, so the root must
			// be held as "" to match.
			checkedSet.add( "" );
		}
		
		// Resources with a selected ancestor are dropped, so only the outermost selected
		// container's override decides for its subtree.
		List resourcesList = getCorrectedResourceList();
		
		Iterator iter = resourcesList.iterator();
		while ( iter.hasNext() ) {
			IResource resource = (IResource) iter.next();
			
			// Drop the overrides of all children; the container's setting covers them
			if ( resource instanceof IContainer ) {
				removeChildren( checkedSet, (IContainer) resource );
				removeChildren( uncheckedSet, (IContainer) resource );
			} 
			
			// Keep the values relative
			String key = resource.getProjectRelativePath().toString();
						
			// For a checked selection, an explicit checked entry is undone, and otherwise the key
			// is recorded as unchecked; the else branch does the reverse with the two sets
			// swapped.
			if ( isChecked ) {
				if ( checkedSet.contains( key ) ) {
					checkedSet.remove( key );
					
				} else {
					uncheckedSet.add( key );
				}
								
			} else {
				if ( uncheckedSet.contains( key ) ) {
					uncheckedSet.remove( key );
					
				} else {
					if (!( resource instanceof IContainer )) {
						checkedSet.add( key );
					} else {
						// Don't recheck if parent already has it
						boolean ancestorPresent = false;
						// Walks up through the parents to the project, whose empty path matches
						// the root stored as "". Example: unchecking folder src/gen when "src" is
						// already in the checked set finds it at the first step and adds nothing.
						while ( !( resource instanceof IProject ) ) {
							resource = resource.getParent();
							if ( checkedSet.contains( resource.getProjectRelativePath().toString() ) ) {
								ancestorPresent = true;
								break;
							}
						}
						
						if ( !ancestorPresent ) { 
							checkedSet.add( key );
						}
					}
				}
			}
		}
		
		// Paths are written in HashSet iteration order, so the stored order can change between
		// runs.
		projectNode.put( "validator.Checked", getCollectionAsString( checkedSet ) );
		projectNode.put( "validator.Unchecked", getCollectionAsString( uncheckedSet ) );
		
		try {
			// A failed flush is only logged; the helper update and the marker step still run.
			projectNode.flush();
			
		} catch (BackingStoreException e) {
			PerspectivePlugin.getDefault().log( "Could not save validation override settings", e );
		} 

		ValidationHelper.getInstance().update( project );
		if ( dontUpdateMarkers ) {
			return;
		}
		StructuredSelection selection = new StructuredSelection( resourcesList );
		
		// A resource that was unchecked has just gained a checked override, so its markers are
		// cleared; one that was checked is validated again, reusing the same action and selection.
		if ( !isChecked ) {
			ClearValidationMarkersAction clearAction = new ClearValidationMarkersAction();
			clearAction.selectionChanged( actIn, selection );
			clearAction.run( actIn );
		} else {
			ValidationMenuAction valAction = new ValidationMenuAction();
			valAction.selectionChanged( actIn, selection );
			valAction.run( actIn );
		}
	}

	/**
	 * Removes from set every path inside container but keeps the container's own entry. For
	 * container "src", the entries "src", "src/a" and "lib" leave "src" and "lib". For the project
	 * root the path is empty and prefixes every entry, so all but "" are removed.
	 */
	private void removeChildren( HashSet set, IContainer container ) {
		IPath path = container.getProjectRelativePath();
		ArrayList rList = new ArrayList();
		
		Iterator iter = set.iterator();
		while ( iter.hasNext() ) {
			String res = (String) iter.next();
			IPath rPath = new Path( res );
			if ( path.isPrefixOf( rPath ) ) {
				rList.add( res );
			}				
		}
		
		rList.remove( path.toString() );
		set.removeAll( rList );
	}

	private List getCorrectedResourceList() {
		List list = new ArrayList();
		
		for ( int i = 0; i < resources.length; i++ ) {
			if ( !ancestorPresent( (IResource) resources[ i ] ) ) {
				list.add( resources[ i ] );
			}
		}
		
		return list;
	}
	
	/**
	 * True when another selected resource's path is a prefix of this one's; the identity test
	 * keeps a resource from counting as its own ancestor.
	 */
	private boolean ancestorPresent( IResource resource ) {
		IPath path = resource.getProjectRelativePath();
		
		for ( int i = 0; i < resources.length; i++ ) {
			if ( ( (IResource) resources[ i ] ).getProjectRelativePath().isPrefixOf( path ) 
			        && resources[ i ] != resource ) {
				return true;
			}	
		}
		
		return false;
	}
	
	/**
	 * Joins entries with commas, writing the empty root path as "/". A comma goes before each
	 * entry and the first one is cut off at the end. For {"", "src/a"} the result is "/,src/a" in
	 * some order, and an empty collection gives an empty string.
	 */
	private String getCollectionAsString( Collection list ) {
		StringBuffer buf = new StringBuffer();
		
		Iterator iter = list.iterator();
		while ( iter.hasNext() ) {
			buf.append( "," );
			String relative = (String) iter.next();
			if ( Util.isNullOrEmpty( relative ) ) {
				relative = "/"; //$NON-NLS-1$
			}
			
			buf.append( relative );
		}
		
		return buf.length() > 0 ? buf.substring( 1 ) : ""; //$NON-NLS-1$
	}
	
	/**
	 * Adds each comma-separated path stored under constant to set; a missing or empty value adds
	 * nothing.
	 */
	private void processList( HashSet set, IEclipsePreferences projectNode, String constant ) {
		String iString = projectNode.get( constant, "" ); //$NON-NLS-1$
				
		if ( Util.isNullOrEmpty( iString ) ) {
			return;
		}
		
		String[] resources = iString.split( "," );
		
		for ( int i = 0; i < resources.length; i++ ) { 
			set.add( resources[ i ] );
		}
	}


	/**
	 * Besides enabling the action, this call refreshes the fields run depends on; the check mark
	 * is only updated when the action is enabled.
	 */
	public void selectionChanged( IAction actIn, ISelection selIn) {
		boolean enabled = isEnabled( selIn );
		actIn.setEnabled( enabled );
		
		if (enabled) {
			actIn.setChecked( isChecked );
		}
	}
	
	/**
	 * Enabled only for a non-empty structured selection whose elements are all in the first
	 * element's project and all report the same check state as that element.
	 */
	private boolean isEnabled( ISelection selIn ) {
		if ( !( selIn instanceof IStructuredSelection ) ) {
			return false;
		}
		
		resources = ( (IStructuredSelection) selIn ).toArray();
		
		if ( resources.length == 0 ) {
			return false;
		}
		
		IResource resource = (IResource) resources[ 0 ];
		
		project = resource.getProject();
		
		org.eclipse.wst.validation.internal.ValidationHelper helper;
        try {
            helper = ValidationHelper.getInstance();
            
        } catch (NoClassDefFoundError e) {
            return false;
        }

		isChecked = helper.isChecked( resource );
		for ( int i = 1; i < resources.length; i++ ) {
			if ( !( (IResource) resources[ i ] ).getProject().equals( project ) ) {
				return false;

			} else if ( helper.isChecked( (IResource) resources[ i ] ) != isChecked ) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Overrides live in the project-scoped preference node with this qualifier, so they are stored
	 * per project.
	 */
	private IEclipsePreferences getProjectNode( IProject project ) {
		IScopeContext projectScope = new ProjectScope( project );
		IEclipsePreferences tProjectNode = projectScope.getNode( "com.privavik.eclipse.core" );
		
		return tProjectNode;
	}
	
	
}
