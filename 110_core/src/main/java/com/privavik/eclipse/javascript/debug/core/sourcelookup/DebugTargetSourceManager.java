/*
 * Writes script source obtained from a running debug target into read-only .js files inside a
 * hidden workspace project located under the plugin state location. loadDebugTargetScriptSource
 * makes the project usable, asks a provider for the element's source and writes the file into a
 * folder derived from an MD5 digest of the script path. It stores the script path and a content id
 * as persistent properties, which getScriptPath and the unchanged-content check read back. cleanup
 * deletes generated files and folders that carry no breakpoint. The class is a singleton, and its
 * two public mutators synchronize on that instance.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.internal.debugtarget.IScriptSourceProvider;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.internal.debugtarget.ScriptSourceProvidersFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Manages IFile mappings based on JavaScript script file path of IFile.
 */
public class DebugTargetSourceManager {

	private static final String DEBUG_TARGET_SOURCE_PRJ_NAME = "JavaScript Debug Target Source";

	/**
	 * When this property equals the provider's content id, loading returns the existing file
	 * without rewriting it.
	 */
	private static final QualifiedName FILE_CONTENT_UUID = new QualifiedName( "com.privavik.eclipse.javascript.debug.core", "fileContentUUID" );

	private static final QualifiedName FILE_SCRIPT_PATH = new QualifiedName( "com.privavik.eclipse.javascript.debug.core", "fileScriptPath" );

	private static final DebugTargetSourceManager instance = new DebugTargetSourceManager();

	public static DebugTargetSourceManager getInstance() {
		return instance;
	}

	/**
	 * Assigned lazily by ensureProjectLoaded and checked for accessibility again on each load.
	 */
	private IProject debugTargetSourcePrj = null;

	/**
	 * Ensures project is accessible.
	 * 
	 * @throws CoreException
	 */
	private void ensureProjectLoaded() throws CoreException {
		if( debugTargetSourcePrj != null && debugTargetSourcePrj.isAccessible() ) {
			return;
		} else {
			debugTargetSourcePrj = ResourcesPlugin.getWorkspace()
				.getRoot()
				.getProject(
					DEBUG_TARGET_SOURCE_PRJ_NAME
				);

			// The refresh lets exists and isOpen reflect changes made on disk outside the
			// workspace.
			debugTargetSourcePrj.refreshLocal( IResource.DEPTH_INFINITE, null );

			if( !debugTargetSourcePrj.exists() ) {
				createProject();
			}

			if( !debugTargetSourcePrj.isOpen() ) {
				try {
					debugTargetSourcePrj.open( null );
				} catch( CoreException e ) {
					// If opening fails, the project and its contents are deleted and recreated
					// empty, then opened again; a second failure propagates.
					debugTargetSourcePrj.delete( true, true, null );
					createProject();
					debugTargetSourcePrj.open( null );
				}
			}

			if( !debugTargetSourcePrj.isHidden() ) {
				// Hidden projects are left out of the usual workspace views.
				debugTargetSourcePrj.setHidden( true );
			}
		}
	}

	/**
	 * Creates a project.
	 * 
	 * @throws CoreException
	 */
	private void createProject() throws CoreException {
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription( DEBUG_TARGET_SOURCE_PRJ_NAME );

		// The project lives under the plugin state location, not inside the workspace folder.
		IPath location = JSDebugCore.getDefault().getStateLocation().append( DEBUG_TARGET_SOURCE_PRJ_NAME );
		try {
			// Any leftover directory is wiped so the new project starts empty; an IOException is
			// wrapped in a CoreException.
			if( location.toFile().exists() ) {
				FileUtils.deleteDirectory( location.toFile() );
			}
		} catch( IOException e ) {
			throw new PrivavikCoreException(
				JSDebugCore.getDefault(),
				e
			);
		}

		description.setLocation( location );

		// This relies on ensureProjectLoaded having already assigned the project handle.
		debugTargetSourcePrj.create( description, null );
	}

	/**
	 * Creates an IFile according to the {@link IScriptSourceProvider} for the specified element.
	 * 
	 * @param element -
	 * @return the file corresponding to script source or <code>null</code> if script source can not be retrieved
	 * @throws CoreException
	 */
	public synchronized IFile loadDebugTargetScriptSource( Object element ) throws CoreException {
		try {
			ensureProjectLoaded();
		} catch( Exception ex ) {
			JSDebugCore.getDefault().log( ex );
			return null;
		}

		IScriptSourceProvider provider = ScriptSourceProvidersFactory.create( element );

		// The provider must supply the source, the path and the name; if any of them is missing,
		// no file is made.
		if( provider == null || provider.getScriptSource() == null || provider.getScriptPath() == null || provider.getScriptName() == null ) {
			return null;
		}

		String scriptName = provider.getScriptName();
		
		// An 80-character name keeps its first 50 characters, and with .js appended the result has
		// 53.
		if (scriptName.length() > 50)
		{
			// Keep file name short
			scriptName = scriptName.substring(0, 50);
		}
		
		// Remove any characters illegal in file names
		scriptName = scriptName.replaceAll("[\\x00-\\x1f\\\\?*:\";%|/<>]", "_");

		// This runs after truncation, so a name whose .js suffix was cut off gets the suffix
		// again.
		if( !scriptName.endsWith( ".js" ) ) {
			scriptName += ".js";
		}

		// Scripts that share a name but have different script paths end up in different digest
		// folders.
		IFile scriptFile = debugTargetSourcePrj.getFile(
			getScriptFolder( provider ).append( scriptName )
		);

		// One attribute object is used both to unlock the file before a rewrite and to lock it
		// afterwards.
		ResourceAttributes attrs = new ResourceAttributes();
		attrs.setExecutable( false );
		attrs.setHidden( false );

		// Refreshing first makes exists agree with what is on disk.
		scriptFile.refreshLocal( IResource.DEPTH_ZERO, null );
		if( !scriptFile.exists() ) {
			PlatformUtil.createFolder(
				scriptFile.getParent(),
				SubMonitor.convert(null)
			);

			// The source is encoded with the platform default charset.
			scriptFile.create(
				new ByteArrayInputStream( provider.getScriptSource().getBytes() ),
				IResource.FORCE,
				null
			);
		} else {
			// The provider must return a non-null content id here; matching content returns early
			// and leaves the properties and attributes untouched.
			if( provider.getContentUUID().equals(
				scriptFile.getPersistentProperty( FILE_CONTENT_UUID )
			) ) {
				return scriptFile;
			}

			// Loads leave files read-only, so the flag is cleared before the contents are
			// replaced.
			attrs.setReadOnly( false );
			scriptFile.setResourceAttributes( attrs );
			scriptFile.setContents( new ByteArrayInputStream(
				provider.getScriptSource().getBytes()
			), IResource.FORCE, null );
		}

		scriptFile.setPersistentProperty(
			FILE_SCRIPT_PATH,
			provider.getScriptPath()
		);
		scriptFile.setPersistentProperty(
			FILE_CONTENT_UUID,
			provider.getContentUUID()
		);

		// The file is made read-only only after its contents and properties are written.
		attrs.setReadOnly( true );
		scriptFile.setResourceAttributes( attrs );
		
		return scriptFile;
	}

	/**
	 * Provides the folder path for a script, derived from the MD5 digest of its script path.
	 * 
	 * @param provider -
	 * @return IPath
	 */
	private IPath getScriptFolder( IScriptSourceProvider provider ) {
		String digest =  DigestUtils.md5Hex(  provider.getScriptPath() );

		if( digest == null || digest.isEmpty() ) {
			digest = "0000000000000";
		}

		if( digest.length() <= 2 ) {
			return new Path( digest );
		} else {
			// A digest starting with ab yields folder ab containing a subfolder named by the
			// remaining 30 characters.
			return new Path( digest.substring( 0, 2 ) ).append(
				digest.substring( 2 )
			);
		}
	}

	/**
	 * Returns JavaScript script path for specified IFile
	 * 
	 * @param file -
	 * @return JavaScript script path
	 */
	public String getScriptPath( IFile file ) {
		try {
			// The result is null for a file this class never wrote, or when reading the property
			// fails and is logged.
			return file.getPersistentProperty( FILE_SCRIPT_PATH );
		} catch( CoreException e ) {
			JSDebugCore.getDefault().log( e );
		}

		return null;
	}

	/**
	 * Removes generated script files that do not have a breakpoint.
	 */
	public synchronized void cleanup() {
		// If no load has happened in this session, stale files stay on disk because the project
		// handle is unset.
		if( debugTargetSourcePrj == null || !debugTargetSourcePrj.isAccessible() ) {
			return;
		}

		Set<String> withBreakpoint = new HashSet<String>();

		for( IBreakpoint bp : DebugPlugin.getDefault()
			.getBreakpointManager()
			.getBreakpoints() ) {
			IMarker marker = bp.getMarker();
			if( marker == null ) {
				continue;
			}

			IResource resource = marker.getResource();
			if( resource == null ) {
				continue;
			}

			if( !debugTargetSourcePrj.equals( resource.getProject() ) ) {
				continue;
			}

			// Stored as project-relative path strings, the same form deleteFolder compares
			// against.
			withBreakpoint.add( resource.getProjectRelativePath().toString() );
		}

		try {
			for( IResource res : debugTargetSourcePrj.members() ) {
				// Only top-level folders are visited, and names starting with a dot are skipped;
				// files at the project root are never deleted.
				if( res instanceof IFolder && !res.getName().startsWith( "." ) ) {
					deleteFolder(
						(IFolder) res,
						withBreakpoint
					);
				}
			}
		} catch( CoreException e ) {
			JSDebugCore.getDefault().log( e );
		}
	}

	/**
	 * Deletes specified folder only if it does not contain breakpoint.
	 * 
	 * @param folder -
	 * @param withBreakpoint -
	 * @return true if folder deleted, false otherwise
	 * @throws CoreException
	 */
	private boolean deleteFolder( IFolder folder,
		Set<String> withBreakpoint ) throws CoreException {
		// This becomes false when any file below this folder has a breakpoint, so every ancestor
		// of that file survives.
		boolean canDelete = true;

		for( IResource r : folder.members() ) {
			if( r instanceof IFile ) {
				if( withBreakpoint.contains(
					r.getProjectRelativePath().toString()
				) ) {
					canDelete = false;
				} else {
					// Generated files are read-only, so the flag is cleared before deleting.
					ResourceAttributes attrs = r.getResourceAttributes();
					attrs.setReadOnly( false );
					r.setResourceAttributes( attrs );
					r.delete( true, null );
				}
			} else {
				// The non-short-circuit &= still recurses into later subfolders after an earlier
				// member was kept.
				canDelete &= deleteFolder(
					(IFolder) r,
					withBreakpoint
				);
			}
		}

		if( canDelete ) {
			try {
				folder.delete( true, null );
			} catch( CoreException ex ) {
				// A failed folder delete is logged and reported as false, which also keeps the
				// parent folder.
				JSDebugCore.getDefault().log( ex );
				canDelete = false;
			}
		}

		return canDelete;
	}

}
