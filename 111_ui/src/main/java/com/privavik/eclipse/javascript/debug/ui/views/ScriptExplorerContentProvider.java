/*
 * Builds the Script Explorer tree: non-terminated launches that have a JavaScript debug target at
 * the root, then their scripts grouped by URI. Scripts that originate from a source map are left
 * out. Grouping is either flat, with one group per directory path, or tree-shaped, with nested
 * groups per path segment that are packed after filling. In both modes sorted groups come before
 * sorted ungrouped scripts. setTreeLook only affects the next getChildren call, so the viewer must
 * refresh after changing it.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import com.privavik.eclipse.javascript.debug.core.Utils;
import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.core.model.IScript;

public class ScriptExplorerContentProvider implements ITreeContentProvider
{

	/**
	 * False by default, which gives the flat grouping.
	 */
	private boolean treeLook;


	public void dispose()
	{
	}


	public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
	{
	}


	public Object[] getChildren( Object element )
	{
		if ( element instanceof ILaunch )
		{
			if ( treeLook )
			{
				return getTreeGroupedChildren( (ILaunch) element );
			}
			
			return getPlainGroupedChildren( (ILaunch) element );
		}

		else if ( element instanceof ScriptGroup )
		{
			// Child groups are listed before the group's own scripts.
			ArrayList<Object> result = new ArrayList<Object>();
			result.addAll( ( (ScriptGroup) element ).getChildGroups() );
			result.addAll( ( (ScriptGroup) element ).getScripts() );
			return result.toArray();
		}

		else if ( element instanceof ScriptWrapper )
		{
			return ( (ScriptWrapper) element ).getChildren().toArray();
		}
		
		// Unknown elements have no children.
		return null;
	}


	private List<IScript> getScripts( ILaunch launch )
	{
		// prepare script list
		List<IScript> scripts = new ArrayList<IScript>();

		for ( IDebugTarget debugTarget : launch.getDebugTargets() )
		{
			if ( debugTarget instanceof IJavaScriptDebugTarget )
			{
				for ( IScript script : ( (IJavaScriptDebugTarget) debugTarget ).allScripts() )
				{
					ScriptReference ref = ScriptWrapper.getScriptReference( script );
					// Only references that implement the plugin's own interface can be flagged as
					// source-map originated; the others are always kept.
					if ( ref instanceof IScriptReference
							&& ( (IScriptReference) ref ).sourceMapOriginated() )
					{
						// suppress source mapped scripts
						continue;
					}
					scripts.add( script );
				}
			}
		}
		return scripts;
	}


	private Object[] getPlainGroupedChildren( ILaunch launch )
	{
		List<IScript> scripts = getScripts( launch );

		// build a tree of scripts
		Map<String, ScriptGroup> scriptPathMap = new HashMap<String, ScriptGroup>();
		List<ScriptWrapper> rootScripts = new ArrayList<ScriptWrapper>();
		for ( IScript script : scripts )
		{
			String uriString = ScriptURIUtil.strip( script.sourceURI()
					.toString()
					.trim() );
			// A trailing slash names a directory URL, so "<index>" is appended to give it a file
			// name that can be extracted.
			if ( uriString.endsWith( "/" ) )
			{
				// this is index file
				uriString += "<index>";
			}

			uriString = Utils.URItoDisplayString( uriString );
			String name = null;
			int idx = uriString.lastIndexOf( '/' );
			if ( ( idx == 0 || ( idx > 0 && uriString.charAt( idx - 1 ) != '/' ) )
					&& idx < uriString.length() - 1 )
			{
				name = uriString.substring( idx + 1 );
			}
			if ( name == null )
			{
				// no file name could be extracted
				rootScripts.add( new ScriptWrapper( script ) );
				continue;
			}

			String path = uriString.substring( 0, uriString.length() - name.length() );
			if ( path.endsWith( "/" ) )
			{
				path = path.substring( 0, path.length() - 1 );
			}

			// "/b.js" gives path "/", which is trimmed to empty, so the script is listed at the
			// root.
			if ( path.isEmpty() )
			{
				// root path
				rootScripts.add( new ScriptWrapper( script ) );
				continue;
			}

			// Scripts that share a directory path share one group.
			ScriptGroup scriptGroup = scriptPathMap.get( path );
			if ( scriptGroup == null )
			{
				scriptGroup = new ScriptGroup( path );
				scriptPathMap.put( path, scriptGroup );
			}
			scriptGroup.addScript( new ScriptWrapper( script ) );
		}

		// sorting
		Object[] groups = scriptPathMap.values()
				.toArray();
		// Sorting requires the groups and wrappers to be mutually comparable. The result is the
		// groups first, then the root scripts.
		Arrays.sort( groups );
		Collections.sort( rootScripts );
		return ArrayUtils.addAll( groups, rootScripts.toArray() );
	}
	
	private Object[] getTreeGroupedChildren( ILaunch launch )
	{
		List<IScript> scripts = getScripts( launch );
		
		// build a tree of scripts
		Map<String, ScriptGroup> scriptPathMap = new HashMap<String, ScriptGroup>();
		List<ScriptWrapper> rootScripts = new ArrayList<ScriptWrapper>();
		for ( IScript script : scripts )
		{
			String uriString = ScriptURIUtil.strip( script.sourceURI()
					.toString()
					.trim() );

			// Unlike the flat mode, the tree mode drops scripts with an empty URI instead of
			// listing them at the root.
			if ( uriString.isEmpty() )
			{
				// skip scripts without a URI
				continue;
			}

			if ( uriString.endsWith( "/" ) )
			{
				// this is index file
				uriString += "<index>";
			}

			uriString = Utils.URItoDisplayString( uriString );

			List<String> segments = getSegments( uriString );
			// build the groups
			Iterator<String> segIterator = segments.iterator();
			// a single segment is a root script
			if ( segments.size() == 1 )
			{
				rootScripts.add( new ScriptWrapper( script ) );
				continue;
			}
			String path = segIterator.next();
			ScriptGroup scriptGroup = scriptPathMap.get( path );
			if ( scriptGroup == null )
			{
				scriptGroup = new ScriptGroup( path );
				scriptPathMap.put( path, scriptGroup );
			}
			addSegments( scriptGroup, segIterator, script );
		}

		Collection<ScriptGroup> groups = scriptPathMap.values();
		// ask all groups to arrange their children
		for ( ScriptGroup scriptGroup : groups )
		{
			// Each top group is packed once, only after every script has been added.
			scriptGroup.pack();
		}

		// sorting
		Object[] groupsArray = groups.toArray();
		Arrays.sort( groupsArray );
		Collections.sort( rootScripts );
		return ArrayUtils.addAll( groupsArray, rootScripts.toArray() );
	}


	private void addSegments( ScriptGroup scriptGroup,
			Iterator<String> segIterator,
			IScript script )
	{
		String segment = segIterator.next();
		if ( !segIterator.hasNext() )
		{
			scriptGroup.addScript( new ScriptWrapper( script ) );
			return;
		}

		// find the child segment
		List<ScriptGroup> childGroups = scriptGroup.getChildGroups();
		for ( ScriptGroup childGroup : childGroups )
		{
			if ( childGroup.getUrlSegment()
					.equals( segment ) )
			{
				// add the script here
				addSegments( childGroup, segIterator, script );
				return;
			}
		}

		// group not found, create it and add the current script
		ScriptGroup childGroup = new ScriptGroup( segment );
		scriptGroup.addChildGroup( childGroup );
		addSegments( childGroup, segIterator, script );
	}


	private List<String> getSegments( String uriString )
	{
		if ( uriString.endsWith( "/" ) )
			uriString = uriString.substring( 0, uriString.length() - 1 );
		List<String> result = new ArrayList<String>();
		// check special cases to form some smarter groups
		int idx = uriString.indexOf( "//" );
		// idx > 0 means a string that starts with "//" is not treated as having a host.
		if ( idx > 0 )
		{
			// URL: host
			int endIdx = uriString.indexOf( '/', idx + 2 );
			if ( endIdx <= 0 )
				return Collections.singletonList( uriString );
			result.add( uriString.substring( 0, endIdx ) );
			uriString = uriString.substring( endIdx );
		}
		else
		{
			idx = uriString.indexOf( ':' );
			if ( idx >  0 )
			{
				// URL: resource
				int endIdx = uriString.indexOf( '/', idx + 1 );
				if ( endIdx > 0 )
				{
					result.add( uriString.substring( 0, endIdx ) );
					uriString = uriString.substring( endIdx );
				}
			}
		}

		if ( uriString.startsWith( "/" ) )
		{
			uriString = uriString.substring( 1 );
		}
		String[] segments = uriString.split( "/" );
		result.addAll( Arrays.asList( segments ) );
		return result;
	}


	/**
	 * The input is ignored; launches are read from the launch manager on each call.
	 */
	public Object[] getElements( Object input )
	{
		ILaunchManager launchManager = DebugPlugin.getDefault()
				.getLaunchManager();

		List<ILaunch> suitableLaunches = new ArrayList<ILaunch>();

		for ( ILaunch launch : launchManager.getLaunches() )
		{
			if ( launch.isTerminated() )
				continue;
			for ( IDebugTarget initialPossibleTarget : launch.getDebugTargets() )
			{
				if ( initialPossibleTarget instanceof IJavaScriptDebugTarget )
				{
					suitableLaunches.add( launch );
					break;
				}
			}
		}

		return suitableLaunches.toArray();
	}


	public Object getParent( Object element )
	{
		return null;
	}


	public boolean hasChildren( Object element )
	{
		if ( element instanceof ILaunch )
		{
			// The raw script list is checked here, without the source-map filter that getChildren
			// applies.
			for ( IDebugTarget initialPossibleTarget : ( (ILaunch) element ).getDebugTargets() )
			{
				if ( initialPossibleTarget instanceof IJavaScriptDebugTarget )
					if ( !( (IJavaScriptDebugTarget) initialPossibleTarget ).allScripts()
							.isEmpty() )
						return true;
			}
		}
		if ( element instanceof ScriptGroup )
		{
			return ( (ScriptGroup) element ).hasChildren();
		}
		if ( element instanceof ScriptWrapper )
		{
			return !( (ScriptWrapper) element ).getChildren()
					.isEmpty();
		}
		return false;
	}

	
	public void setTreeLook( boolean isTreeLook )
	{
		this.treeLook = isTreeLook;
	}


	public boolean isTreeLook()
	{
		return treeLook;
	}

}
