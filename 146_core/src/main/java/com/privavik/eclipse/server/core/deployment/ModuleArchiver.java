/*
 * Writes a published module deployment into a zip stream. The manifest goes first: the module's
 * own META-INF/MANIFEST.MF if there is one, otherwise a minimal generated one. Child deployments
 * come next and the module's own resources last. Each child is written by a second archiver on the
 * same stream, either as a nested zip inside one entry or flattened under its entry path. The
 * zipEntries list records every entry path written or reserved, so a later resource with the same
 * path is skipped. The componentsArchived set, shared with child archivers, stops a component from
 * being archived twice.
 */
package com.privavik.eclipse.server.core.deployment;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jst.j2ee.internal.archive.operations.FlatComponentArchiver;
import org.eclipse.jst.jee.archive.ArchiveSaveFailureException;
import org.eclipse.jst.jee.archive.internal.ArchiveUtil;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.server.core.model.IModuleFile;
import org.eclipse.wst.server.core.model.IModuleFolder;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.ModulePublishState;

public class ModuleArchiver extends AbstractDeploymentProcessor
{
	/**
	 * The stream the zip is written to. For a nested archive this is the parent's ZipOutputStream,
	 * which finish() must leave open.
	 */
	private OutputStream                 destinationStream;
	private ZipOutputStream              zipOutputStream;
	/**
	 * Paths already written or reserved. addZipEntry returns early on a path in this list, and
	 * savers for flattened children are given this same list instance.
	 */
	private List<IPath>                  zipEntries = new ArrayList<IPath>();
	
	public ModuleArchiver( IDeploymentProcessorFactory factory, IPublishedModuleDeployment deployment, OutputStream out, MultiStatus status ) throws 
			PrivavikCoreException
	{
		super( factory, deployment, status );
		this.destinationStream = out;
		// When out is a parent's zip stream, everything written here becomes the content of the
		// parent entry opened in saveNestedArchive.
		this.zipOutputStream = new ZipOutputStream( out );
		updateLocationForBrowse();
	}
	
	/**
	 * ZipOutputStream.finish writes the zip's central directory without closing the underlying
	 * stream. The destination is closed only when it is not itself a zip stream, so a parent
	 * archive can keep adding entries after a nested one finishes.
	 */
	public void finish() throws IOException
	{
		getZipOutputStream().finish();
		if ( !( getDestinationStream() instanceof ZipOutputStream ) )
		{
			getDestinationStream().close();
		}
	}
	
	@Override
	protected void internalProcess( SubMonitor monitor ) throws Exception
	{
		// perform save on each project
		Exception caughtException = null;
		// 500 units in total, of which 250 are handed to the child deployments.
		monitor.beginTask( "", 500 );
		try
		{
			IModuleResource[] resources =  deployment.getResources();

			// The manifest is written before any child or resource entry. shouldInclude later
			// drops the root META-INF/MANIFEST.MF, so it is not written again.
			saveManifest( Arrays.asList( resources ), true );
				
			// Children are saved before the module's own resources, so their entry paths are
			// already in zipEntries and resources at the same paths are skipped.
			saveChildDeployments( deployment.getChildDeployments(), monitor.newChild( 250 ) );
			
			saveModuleResources( resources, new Path( "" ) );
		}
		catch ( Exception e )
		{
			caughtException = e;

		}
		finally
		{
			try
			{
				// The stream is finished whether or not processing failed. If both fail, the inner
				// finally throws the wrapped processing exception, which replaces the wrapped
				// IOException from finish.
				finish();
			}
			catch ( IOException e )
			{
				throw new ArchiveSaveFailureException( e );
			}
			finally
			{
				if ( caughtException != null )
					throw new ArchiveSaveFailureException( caughtException );
			}
		}
	}
	
	/**
	 * Opens an entry named after the child's path and returns an archiver whose zip output goes
	 * into that entry. The entry is not closed here; the next putNextEntry on this stream closes
	 * it.
	 */
	protected ModuleArchiver saveNestedArchive( IPublishedModuleDeployment deployment, IPath entry ) throws IOException, CoreException
	{
		ZipEntry nest = new ZipEntry( entry.toString() );
		deployment.setLocation( entry.toString() );
		getZipOutputStream().putNextEntry( nest );
		
		return factory.createModuleArchiver( deployment, getZipOutputStream(), status );
	}
	
	/**
	 * Each entry path is root plus the resource's module-relative path plus its name. For example,
	 * root "a.war" and a file "web.xml" under "WEB-INF" give "a.war/WEB-INF/web.xml". Folder
	 * members already carry the folder in their relative path, so the recursion passes the same
	 * root. If a folder is excluded, all its members are skipped as well.
	 */
	protected void saveModuleResources( IModuleResource[] projectResources, IPath root ) throws ArchiveSaveFailureException
	{
		for( int i=0; i<projectResources.length; ++i )
		{
			IModuleResource resource = projectResources[ i ];
			IPath entryPath = root.append( resource.getModuleRelativePath() )
					.append( resource.getName() );
			if( resource instanceof IModuleFile )
			{
				if( shouldInclude( entryPath, true ) )
					addZipEntry( resource, entryPath );
			}
			else if( resource instanceof IModuleFolder )
			{
				if( shouldInclude( entryPath, false ) )
				{
					addZipEntry( resource, entryPath );
					saveModuleResources( ( ( IModuleFolder )resource ).members(), root );
				}
			}
		}
	}
	
	/**
	 * Compares whole paths, so only the root-level manifest and the root ".settings" folder are
	 * excluded. "x.war/META-INF/MANIFEST.MF" is still included.
	 */
	protected boolean shouldInclude( IPath entryPath, boolean isFile )
	{
		if( isFile )
			return !entryPath.equals( new Path( "META-INF/MANIFEST.MF" ) );
		else
			return !entryPath.equals( new Path( ".settings" ) );
	}
	
	/**
	 * The merged flag is ignored: a child is always stored at its deployable URI.
	 */
	protected String getChildDeploymentLocation( IPublishedModuleDeployment childDeployment, IJEEProject childProject, boolean isMergedUtilityModule )
	{
		return deployable.getURI( childDeployment.getModule() );
	}
	
	/**
	 * With this returning false, hasMergeUtilityModules is false here, and so is every child's
	 * merged flag.
	 */
	protected boolean supportsMergedDeployment()
	{
		return false;
	}
	
	/**
	 * With this returning false, every accepted child in this class goes through
	 * saveNestedArchive.
	 */
	protected boolean deployExploded( IPublishedModuleDeployment childDeployment, IJEEProject child, boolean isMergedUtilityModule, IPath entryPath )
	{
		return false;
	}
	
	/**
	 * The own component is added first, so a child that resolves back to it is skipped. Each child
	 * gets 110 units: 10 for acceptChild and 100 for saving.
	 */
	protected void saveChildDeployments( List<IPublishedModuleDeployment> childDeployments, SubMonitor monitor ) throws ArchiveSaveFailureException, IOException, CoreException
	{
		componentsArchived.add( component );
		monitor.beginTask( "", childDeployments.size() * 110 );
		boolean hasMergeUtilityModules = supportsMergedDeployment() && project instanceof IWebProject && ( ( IWebProject )project ).isMergeUtilityModules();
		for( IPublishedModuleDeployment childDeployment: childDeployments )
		{
			if(childDeployment.getModuleDeltaKind() == ModuleDeltaKind.REMOVED)
			{
				// Removed children get no entry; only their publish state and status are reset.
				childDeployment.setModulePublishState( ModulePublishState.PUBLISH_STATE_NONE );
				childDeployment.setModuleStatus( null );					
			}
			else
			{
				if( !acceptChild( childDeployment, monitor.newChild( 10 ) ) )
					continue;
				IJEEProject child = JEEProjectManager.create( childDeployment.getModule().getProject() );
				
				IJEEProjectModule module;
				boolean isMergedUtilityModule = hasMergeUtilityModules && ( module = project.getProjectModule( child ) ) != null && module.deployMerged();
				String location = getChildDeploymentLocation( childDeployment, child, isMergedUtilityModule );
				childDeployment.setLocation( location );
				IPath entryPath = new Path( location );
				if ( !isMergedUtilityModule )
					zipEntries.add( entryPath );
				IVirtualComponent moduleComponent = getComponent( childDeployment );
				if ( moduleComponent == null )
				{
					status.add( ServerCorePlugin.createErrorStatus( "Cannnot acquire IVirtualComponent for module {0}", childDeployment ) );
					continue;
				}
				if ( componentsArchived.contains( moduleComponent ) )
					continue;
				if ( deployExploded( childDeployment, child, isMergedUtilityModule, entryPath ) )
				{
					// The child saver's constructor built its own ZipOutputStream. The next three
					// assignments replace its stream, destination and entry list with this
					// archiver's, so the child's entries go flat into the same zip under
					// entryPath.
					ModuleArchiver saver = factory.createModuleArchiver( childDeployment, getZipOutputStream(), status );
					saver.zipOutputStream = getZipOutputStream();
					saver.destinationStream = getDestinationStream();
					saver.zipEntries = zipEntries;
					saver.saveModuleResources( childDeployment.getResources(), entryPath );
					saver.saveChildDeployments( childDeployment.getChildDeployments(), monitor.newChild( 100 ) );
					childDeployment.setModulePublishState( ModulePublishState.PUBLISH_STATE_NONE );
					childDeployment.setModuleStatus( null );
				}
				else
				{
					// processDeployment runs the child's internalProcess. Its finish ends the
					// nested zip but leaves this stream open, because the child's destination is a
					// ZipOutputStream.
					ModuleArchiver saver = saveNestedArchive( childDeployment, entryPath );
					saver.setArchivedComponents( componentsArchived );
					saver.processDeployment( monitor.newChild( 100 ) );
				}
			}
		}		
	}
	
	/**
	 * Duplicates are detected on the path before any trailing separator is added. Folders become
	 * entries ending in "/" and carry no data. File content comes from the resource's InputStream
	 * adapter, or failing that from its File adapter. If neither resolves to an existing file, an
	 * exception is thrown naming the absolute path, or the module-relative path when there is no
	 * File.
	 */
	protected void addZipEntry( IModuleResource resource, IPath entryPath ) throws ArchiveSaveFailureException
	{
		if ( zipEntries.contains( entryPath ) )
			return;
		zipEntries.add( entryPath );
		try
		{
			IPath path = entryPath;
			boolean isFolder = false;
			if ( resource instanceof IModuleFolder )
			{
				isFolder = true;			
				if ( !path.hasTrailingSeparator() )
					path = path.addTrailingSeparator();
			}
			ZipEntry entry = new ZipEntry( path.toString() );
			getZipOutputStream().putNextEntry( entry );
			if ( !isFolder )
			{
				InputStream is = resource.getAdapter( InputStream.class );
				if ( is == null )
				{
					File file = resource.getAdapter( File.class );
					if ( file == null || !file.exists() )
					{
						String name = null;
						if ( file != null )
						    name = file.getAbsolutePath();
						else
						    name = resource.getModuleRelativePath().append( resource.getName() ).toString();
						throw new FlatComponentArchiver.UnderlyingFileNotFoundException( MessageFormat.format( "Cannot find the file {0} in the file system. Make sure the file exists and try deployment again", name ) );
					}
					is = new FileInputStream( file );
				}
				ArchiveUtil.copy( is, getZipOutputStream() );
			}
			getZipOutputStream().closeEntry();
		}
		catch ( IOException e )
		{
			// I/O failures are rethrown as ArchiveSaveFailureException so that callers handle a
			// single type.
			throw new ArchiveSaveFailureException( e );
		}
	}
	
	protected ZipOutputStream getZipOutputStream()
	{
		return zipOutputStream;
	}
	
	/**
	 * Only a top-level META-INF folder is searched, and only for a direct MANIFEST.MF file. Its
	 * entry path is "META-INF/MANIFEST.MF", built from its relative path and name.
	 */
	private void saveManifest( List< IModuleResource> resources, boolean createManifest ) throws ArchiveSaveFailureException
	{
		IModuleFolder metainf = null;
		IModuleFile manifest = null;
		for( IModuleResource mr : resources )
		{
			if( ( mr instanceof IModuleFolder ) && ( mr.getName().equals( "META-INF" ) ) )
			{
				metainf = ( IModuleFolder )mr;
				break;
			}
		}
		if( metainf != null )
		{
			IModuleResource[] children = metainf.members();
			for( int i=0; i<children.length; ++i )
			{
				if( ( children[ i ] instanceof IModuleFile ) && ( children[ i ].getName().equals( "MANIFEST.MF" ) ) )
				{
					manifest = ( IModuleFile )children[ i ];
					IPath entryPath = manifest.getModuleRelativePath().append( manifest.getName() );
					addZipEntry( manifest, entryPath );
					break;
				}
			}
		}
		if( createManifest && manifest == null )
			createManifest();
	}

	/**
	 * Writes the jar file as an ordinary entry at its module-relative path. A save failure is
	 * rethrown as PrivavikCoreException.
	 */
	@Override
	protected void handleJarModule( IPublishedModuleDeployment childDeployment, IModuleFile file, SubMonitor monitor ) throws PrivavikCoreException
	{
		try
		{
			addZipEntry( file, file.getModuleRelativePath().append( file.getName() ) );
		}
		catch( ArchiveSaveFailureException e )
		{
			throw new PrivavikCoreException( ServerCorePlugin.getDefault(), e );
		}
	}

	/**
	 * The minimal manifest holds only the version header followed by the blank line that ends the
	 * main section. The entry is left open, and the next putNextEntry closes it.
	 */
	private void createManifest() throws ArchiveSaveFailureException
	{
		String manifestContents = "Manifest-Version: 1.0\r\n\r\n";
		try 
		{
			ZipEntry entry = new ZipEntry( "META-INF/MANIFEST.MF" );
			getZipOutputStream().putNextEntry( entry );
			ArchiveUtil.copy( new ByteArrayInputStream( manifestContents.getBytes() ), getZipOutputStream() );
		}
		catch ( IOException e )
		{
			throw new ArchiveSaveFailureException( e );
		}
	}

	public OutputStream getDestinationStream() 
	{
		return destinationStream;
	}
	
}
