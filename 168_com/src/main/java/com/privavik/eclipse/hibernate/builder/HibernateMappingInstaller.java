/*
 * Generates Hibernate mapping XML and mapped-object Java sources into workspace files by running
 * named Velocity templates through VelocityRunner. Each entry point resolves workspace-relative
 * target paths and refuses to overwrite an existing file unless asked. It collects every problem
 * as an error Status in a list. An empty list becomes the OK status; otherwise the errors are
 * wrapped in one MultiStatus whose message says create or update. For classes, three helper steps
 * share that list in a fixed order (base class, composite key, concrete subclass), and a step
 * generates only while the list is still empty, so the first failure stops all later generation.
 */
package com.privavik.eclipse.hibernate.builder;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateMappedObject;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.VelocityRunner;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;

/**
 * Utility class that can install mapping files and the mapped object POJOs
 * into a project.
 */
public class HibernateMappingInstaller extends HibernateInstallerSupport
{
	/**
	 * All members are static, so the class is used without instances.
	 */
	private HibernateMappingInstaller()
	{
	}

	
	/**
	 * Installs the mapping xml file for the specified mapped object.
	 * @param project HibernateProject.
	 * @param mappedObject HibernateMappedObject.
	 * @param overwriteExisting Whether or not to overwrite if already exists.
	 * @param monitor IProgressMonitor
	 * @return Returns status.
	 */
	public static IStatus installMappingFile( HibernateProject project, HibernateMappedObject mappedObject, boolean overwriteExisting, IProgressMonitor monitor )
	{
		IStatus result = null;
		ArrayList statuses = new ArrayList(  );
		boolean updating = false;
		// Ten ticks: five reported right after the subtask is named, five handed to the template
		// run through a SubProgressMonitor.
		int workTotal = 10;
		monitor.beginTask( "", workTotal );
		
		monitor.subTask( Messages.HibernateMappingInstaller_taskname_create_update_mapping_file );
		monitor.worked( 5 );
		
		IFile mappingFile = null;
		try 
		{
			// getFile only builds a handle from the workspace-relative path, so exists() is what
			// separates create from update; a path the Path or getFile call rejects throws into
			// the catch below.
			mappingFile = HibernateCore.getWorkspace().getRoot().getFile( new Path( mappedObject.getMappingFilePath() ) );
			// An existing file with overwriteExisting false is an error that blocks generation;
			// otherwise updating records whether an existing file gets replaced, which only
			// changes message wording.
			if( mappingFile.exists() && overwriteExisting == false )
			{
				statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_file_already_exists, new Object[] { mappingFile.getName() } ), null ) ); //$NON-NLS-1$
			}
			else
				updating = mappingFile.exists();
		}
		catch( Exception e )
		{
			statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_invalid_path, new Object[] { mappedObject.getMappingFilePath() } ), e ) ); //$NON-NLS-1$
		}
		
		// mappingFile can be null here only if the catch ran, and that catch also made the list
		// non-empty, so the template never runs on a null file.
		if( statuses.isEmpty() )
		{
			try 
			{
				VelocityRunner vr = new VelocityRunner( "mappingxml", mappingFile, true ); //$NON-NLS-1$
				vr.add( "mappedObject", mappedObject ); //$NON-NLS-1$
				// The xmlencoding value is the XML core plugin's outputCodeset preference, so the
				// generated header follows that workspace setting.
				vr.add( "xmlencoding", XMLCorePlugin.getDefault().getPluginPreferences().getString( "outputCodeset" ) ); //$NON-NLS-1$ //$NON-NLS-2$
				// The hibernateVersion value is a DTD version string that HibernateCore derives
				// from the project.
				vr.add( "hibernateVersion", HibernateCore.getHibernateDTDVersionString(project) ); //$NON-NLS-1$
				vr.run( new SubProgressMonitor( monitor, 5 ) );
			}
			catch( Exception e )
			{
				// Template failures are written to the plugin log as well as returned; the message
				// reads updating or creating from the flag set during the path check.
				IStatus status = new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_creating_updating_mapping_file, new Object[] {  //$NON-NLS-1$
						updating ? Messages.HibernateMappingInstaller_message_updating : Messages.HibernateMappingInstaller_message_creating , mappingFile.getName() } ), e );
				statuses.add( status );
				HibernateCore.getDefault().log( status );
			}
		}
		
		// Example: the file exists and overwriteExisting is false, giving one error; updating
		// stayed false, so the result is a MultiStatus with one child and the create wording.
		if( statuses.isEmpty() )
			result = Util.getOKStatus();
		else
			result = new MultiStatus( "com.privavik.eclipse.hibernate", 0, (IStatus [])statuses.toArray( new IStatus[statuses.size()] ), MessageFormat.format( Messages.HibernateMappingInstaller_error_unable_create_update_mapping_file, new Object[] { updating ? Messages.HibernateMappingInstaller_message_update : Messages.HibernateMappingInstaller_message_create } ), null ); //$NON-NLS-1$
		return result;
	}	

	
	
	/**
	 * Installs the classes related to this mapped object.
	 * @param mappedObject HibernateMappedObject
	 * @param overwriteExisting Whether or not to overwrite if already exists.
	 * @param monitor IProgressMonitor
	 * @return Returns status.
	 */
	public static IStatus installMappedObjectClasses( HibernateMappedObject mappedObject, boolean overwriteExisting, IProgressMonitor monitor )
	{
		IStatus result = null;
		ArrayList statuses = new ArrayList(  );
		boolean updating = false;
		int workTotal = 10;
		// Same ten-tick budget: five reported now, and each helper that runs a template hands five
		// more to its own SubProgressMonitor.
		monitor.beginTask( "", workTotal ); //$NON-NLS-1$
		
		monitor.subTask( Messages.HibernateMappingInstaller_taskname_create_mapped_classes );
		monitor.worked( 5 );
		
		// base object file
		updating = installBaseMappedObjectFile(mappedObject, overwriteExisting, monitor, statuses);

		// composite key file
		if (mappedObject.hasCompositeKey()) {
			installMappedObjectKeyFile(mappedObject, overwriteExisting, monitor,
					statuses, updating);
		}
		    			
		// subclass file if need be
		installMappedObjectSubclassFile(mappedObject, monitor, statuses);
		
		// create final status
		if( statuses.isEmpty() )
			result = Util.getOKStatus();
		else
			result = new MultiStatus( "com.privavik.eclipse.hibernate", 0, (IStatus [])statuses.toArray( new IStatus[statuses.size()] ), MessageFormat.format( Messages.HibernateMappingInstaller_error_unabel_create_object_classes, new Object[] { updating ? Messages.HibernateMappingInstaller_message_update : Messages.HibernateMappingInstaller_message_create } ), null ); //$NON-NLS-1$
		return result;
	}


	/**
	 * Adds its errors to the caller's list and returns whether the base class file is being
	 * updated; the list is fresh when installMappedObjectClasses calls it first.
	 */
	private static boolean installBaseMappedObjectFile( HibernateMappedObject mappedObject, boolean overwriteExisting, IProgressMonitor monitor, ArrayList statuses ) {
		boolean updating = false;
		IFile baseClassFile = null;
		try 
		{
			// A path error leaves baseClassFile null, but the error it adds keeps the template
			// below from running.
			baseClassFile = HibernateCore.getWorkspace().getRoot().getFile( new Path( mappedObject.getAbstractSourceClassPath() ) );
			if( baseClassFile.exists() && overwriteExisting == false )
			{
				statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_file_already_exists, new Object[] { baseClassFile.getName() } ), null ) ); //$NON-NLS-1$
			}
			else
				updating = baseClassFile.exists();
		}
		catch( Exception e )
		{
			statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_invalid_path, new Object[] { mappedObject.getAbstractSourceClassPath() } ), e ) ); //$NON-NLS-1$
		}
		if( statuses.isEmpty() )
		{
			try 
			{
				VelocityRunner vr = new VelocityRunner( "mappedobject", baseClassFile, true ); //$NON-NLS-1$
				vr.add( "mappedObject", mappedObject ); //$NON-NLS-1$
				vr.run( new SubProgressMonitor( monitor, 5 ) );
			}
			catch( Exception e )
			{
				IStatus status = new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_creating_updating_base_object_class, new Object[] {  //$NON-NLS-1$
						updating ? Messages.HibernateMappingInstaller_message_updating : Messages.HibernateMappingInstaller_message_creating, baseClassFile.getName() } ), e );
				statuses.add( status );
				HibernateCore.getDefault().log( status );
			}
		}
		return updating;
	}


	/**
	 * updating only selects message wording; this helper checks existence for the overwrite rule
	 * but does not record it.
	 */
	private static void installMappedObjectKeyFile( HibernateMappedObject mappedObject, boolean overwriteExisting, IProgressMonitor monitor, ArrayList statuses, boolean updating  ) {
		IFile pkClassFile = null;
		try 
		{
			pkClassFile = HibernateCore.getWorkspace().getRoot().getFile( new Path( mappedObject.getPrimaryKeyClassPath() ) );
			if( pkClassFile.exists() && overwriteExisting == false )
			{
				statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_file_already_exists, new Object[] { pkClassFile.getName() } ), null ) ); //$NON-NLS-1$
			}
		}
		catch( Exception e )
		{
			statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_invalid_path, new Object[] { mappedObject.getPrimaryKeyClassPath() } ), e ) ); //$NON-NLS-1$
		}
		// This check sees errors from the base class step too, so a failed base class also skips
		// key generation.
		if( statuses.isEmpty() )
		{
			try 
			{
				VelocityRunner vr = new VelocityRunner( "compositeid", pkClassFile, true ); //$NON-NLS-1$
				vr.add( "mappedObject", mappedObject ); //$NON-NLS-1$
				vr.run( new SubProgressMonitor( monitor, 5 ) );
			}
			catch( Exception e )
			{
				IStatus status = new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_creating_updating_composite_object_class, new Object[] {  //$NON-NLS-1$
						updating ? Messages.HibernateMappingInstaller_message_updating : Messages.HibernateMappingInstaller_message_creating, pkClassFile.getName() } ), e );
				statuses.add( status );
				HibernateCore.getDefault().log( status );
			}
		}
	}


	/**
	 * An existing concrete subclass file returns early with no status, so edits in it survive
	 * regeneration of the base and key classes.
	 */
	private static void installMappedObjectSubclassFile( HibernateMappedObject mappedObject, IProgressMonitor monitor, ArrayList statuses ) {
		IFile sourceClassPath = null;
		try 
		{
			sourceClassPath = HibernateCore.getWorkspace().getRoot().getFile( new Path( mappedObject.getSourceClassPath() ) );
			if( sourceClassPath.exists() )
				return;
		}
		catch( Exception e )
		{
			statuses.add( new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_invalid_path, new Object[] { mappedObject.getSourceClassPath() } ), e ) ); //$NON-NLS-1$
		}
		// If getFile threw, sourceClassPath is null but the path error is now in the list, so
		// generation is skipped; earlier step errors skip it the same way.
		if( statuses.isEmpty() )
		{
			try 
			{
				VelocityRunner vr = new VelocityRunner( "mappedobjectsub", sourceClassPath, true ); //$NON-NLS-1$
				vr.add( "mappedObject", mappedObject ); //$NON-NLS-1$
				vr.run( new SubProgressMonitor( monitor, 5 ) );
			}
			catch( Exception e )
			{
				// The concrete class is only ever created, so this message names the file without
				// update wording.
				IStatus status = new Status( IStatus.ERROR, "com.privavik.eclipse.hibernate", 0, MessageFormat.format( Messages.HibernateMappingInstaller_error_creating_concrete_object_class, new Object[] { sourceClassPath.getName() } ), e ); //$NON-NLS-1$
				statuses.add( status );
				HibernateCore.getDefault().log( status );
			}
		}
	}

	
}
