/*
 * Deploys a published module as an exploded directory tree on disk. Non-clean publishes first
 * remove the resources deleted in the delta. Child modules are processed next. Then either only
 * the changed resources are copied (auto or incremental publishes, and only when the module
 * changed) or all resources are copied (other publish kinds). Each child is merged into
 * WEB-INF/classes, deployed exploded by a recursive ModuleDeployer, or zipped into a file under
 * the target directory. The dplEntries list is shared with ModuleFilesDeployer and is filled while
 * children are processed, before the module's own resources are saved.
 */
package com.privavik.eclipse.server.core.deployment;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.server.core.model.IModuleFile;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.PublishDeltaKind;

public class ModuleDeployer extends AbstractDeploymentProcessor
{
	/**
	 * Set on each child to "true" or "false" to record whether it was merged into its parent web
	 * module.
	 */
	private static final String ATTR_MERGED_DEPLOYMENT = "merged-deployment";
	
	protected final PublishDeltaKind publishDelta;

	protected final File        targetDirectory;
	protected final boolean     isEAR;
	/**
	 * The same list instance is passed to filesDeployer, so the child entry paths added in
	 * saveChildModules are visible to it when saveResources runs afterwards.
	 */
	protected final List<IPath> dplEntries = new ArrayList<IPath>();
	protected final ModuleFilesDeployer filesDeployer;

	public ModuleDeployer( IDeploymentProcessorFactory factory, PublishDeltaKind publishDelta, IPublishedModuleDeployment deployment, MultiStatus status ) throws PrivavikCoreException
	{
		super( factory, deployment, status );
		this.publishDelta = publishDelta;
		// Being an EAR is what lets EJB, web, connector, client and top-level utility children be
		// deployed exploded.
		isEAR = project instanceof IEARProject;
		targetDirectory = getTargetDirectory();
		filesDeployer = new ModuleFilesDeployer( dplEntries, targetDirectory, status );
		updateLocationForBrowse();
	}
	
	protected File getTargetDirectory()
	{
		return DeploymentUtils.getModuleDeploymentPhysicalLocation( deployment );
	}
	
	@Override
	protected void internalProcess( SubMonitor monitor ) throws Exception
	{
		// 1,000,000 units split 200,000 for removal, 400,000 for children and 400,000 for copying.
		monitor.beginTask( "", 1000000 );
		try
		{
			// A clean publish skips removing the deleted resources.
			if(publishDelta != PublishDeltaKind.PUBLISH_CLEAN)
			{
				monitor.subTask( MessageFormat.format( "Hot syncing {0}", project.getName() ) );
				filesDeployer.removeResources( deployment.getPublishedResourceDelta(), monitor.newChild( 200000 ) );
			}
			saveChildModules( deployment.getChildDeployments(), monitor.newChild( 400000 ) );
			// Auto and incremental publishes copy only the resource delta, and nothing when the
			// module is unchanged. Every other kind copies all of the module's resources.
			if(publishDelta == PublishDeltaKind.PUBLISH_AUTO || publishDelta == PublishDeltaKind.PUBLISH_INCREMENTAL)
			{
				if(deployment.getModuleDeltaKind() != ModuleDeltaKind.NO_CHANGE)
				{
					monitor.subTask( MessageFormat.format( "Hot syncing {0}", project.getName() ) );
					filesDeployer.saveResources(deployment.getPublishedResourceDelta(), monitor.newChild( 400000 ));
				}
			}
			else
			{
				monitor.subTask( MessageFormat.format( "Deploying {0}", project.getName() ) );
				filesDeployer.saveResources(deployment.getResources(), monitor.newChild( 400000 ));
			}
		}
		catch( PrivavikCoreException ex )
		{
			// PrivavikCoreException passes through unchanged; any other failure is wrapped once.
			throw ex;
		}
		catch( Exception e )
		{
			// Any other failure is wrapped once as a PrivavikCoreException.
			throw new PrivavikCoreException( ServerCorePlugin.getDefault(), e );
		}
	}
	
	/**
	 * Returns null when the deployable has no URI for the child, which saveChildModules reports
	 * unless the child was removed.
	 */
	protected String getChildDeploymentLocation( IPublishedModuleDeployment childDeployment, IJEEProject childProject, boolean isMergedUtilityModule )
	{
		if ( isMergedUtilityModule )
			return "WEB-INF/classes";
		return deployable.getURI( childDeployment.getModule() );
	}
	
	/**
	 * Non-EAR parents explode only merged modules. In an EAR, a utility child at "util.jar" (one
	 * segment) is exploded, while one at "lib/util.jar" (two segments) is zipped.
	 */
	protected boolean deployExploded( IPublishedModuleDeployment childDeployment, IJEEProject childProject, boolean isMergedUtilityModule, IPath moduleEntryPath )
	{
		JEEProjectType childType = childProject != null ? childProject.getType() : null;
		return isMergedUtilityModule ||
				( isEAR &&
					( childType == JEEProjectType.EJB ||
					childType == JEEProjectType.WEB ||
					childType == JEEProjectType.JCA ||
					childType == JEEProjectType.APP_CLIENT ||
					( childType == JEEProjectType.UTILITY && moduleEntryPath.segmentCount() == 1 ) ) );
	}

	protected boolean supportsMergedDeployment()
	{
		return true;
	}
	
	/**
	 * Each child gets 200 + 1,000 + 99,000 = 100,200 units, which matches the total. The own
	 * component is added to the shared set first.
	 */
	protected void saveChildModules( List<IPublishedModuleDeployment> list, SubMonitor monitor ) throws CoreException, PrivavikCoreException
	{
		componentsArchived.add( component );
		monitor.beginTask( "", list.size() * 100200 );
		boolean hasMergeUtilityModules = supportsMergedDeployment() && project instanceof IWebProject && ( ( IWebProject )project ).isMergeUtilityModules(); 
		for( IPublishedModuleDeployment childDeployment: list )
		{
			if ( !acceptChild( childDeployment, monitor.newChild( 200 ) ) )
				continue;
			// This is the child's own publish kind, returned by processChildDeployment. A null
			// result means the child is skipped.
			PublishDeltaKind publishDelta = this.publishDelta;
			IJEEProject child = JEEProjectManager.create( childDeployment.getModule().getProject() );
			
			IJEEProjectModule module;
			boolean isMergedUtilityModule = hasMergeUtilityModules && ( module = project.getProjectModule( child ) ) != null && module.deployMerged();
			childDeployment.setAttribute( ATTR_MERGED_DEPLOYMENT, Boolean.toString( isMergedUtilityModule ) );
			
			String loc = getChildDeploymentLocation( childDeployment, child, isMergedUtilityModule );
			if(loc == null && childDeployment.getModuleDeltaKind() != ModuleDeltaKind.REMOVED)
			{
				status.add( ServerCorePlugin.createErrorStatus("Cannot determine location of module {0}", childDeployment) );
				continue;
			}
			publishDelta = DeploymentUtils.processChildDeployment(this.publishDelta, childDeployment, loc, monitor.newChild( 1000 ), status);
			if(publishDelta == null)
				continue;
			// The entry path comes from the child's location as it stands after
			// processChildDeployment.
			IPath entryPath = new Path( childDeployment.getLocation() );
			if ( !isMergedUtilityModule )
				dplEntries.add( entryPath );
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
				saveExploded( publishDelta, childDeployment, monitor.newChild( 99000 ) );
			}
			else
			{
				// The zip file lands at the target directory plus the entry path in OS form. For
				// example, entry "lib/util.jar" gives target/lib/util.jar.
				DeploymentUtils.publishZip(factory, publishDelta, childDeployment, new File( getTargetDirectory(), entryPath.toOSString() ), componentsArchived, monitor.newChild( 99000 ), status);
			}
		}
	}
	
	/**
	 * The child deployer uses the child's own publish kind and shares componentsArchived, so
	 * nested children see every component already handled.
	 */
	protected void saveExploded( PublishDeltaKind publishDelta, IPublishedModuleDeployment childDeployment, SubMonitor monitor ) throws CoreException
	{
		ModuleDeployer saver = factory.createModuleDeployer( publishDelta, childDeployment, status );
		saver.setArchivedComponents( componentsArchived );
		saver.processDeployment( monitor);
	}

	/**
	 * Copies the jar module as a file at its module-relative path under the target directory.
	 */
	@Override
	protected void handleJarModule( IPublishedModuleDeployment childDeployment, IModuleFile file, SubMonitor monitor ) throws PrivavikCoreException
	{
		filesDeployer.copyFile( file, file.getModuleRelativePath().append( file.getName() ), true );
	}

	
}
