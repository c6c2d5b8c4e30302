/*
 * Runs the reporting setup wizard for one web project and holds the helper steps for adding the
 * report runtime to its web root. importReportingRuntime fills a shared property map through
 * BirtWizardUtil and WebXmlUtils, then opens NewReportingProjectWizard with that map. doImport
 * clears conflicting library folders, imports BIRT libraries and a bundled ODA runtime archive,
 * then processes folders and web.xml configuration from the same map. The project must be set
 * through setProject before any of these run, and file overwrites are confirmed through a dialog
 * that can answer for all remaining files.
 */
package com.privavik.eclipse.reporting.action;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.reporting.core.ReportingCore;
import com.privavik.eclipse.reporting.util.WebXmlUtils;
import com.privavik.eclipse.reporting.util.ZipUtils;
import com.privavik.eclipse.reporting.wizard.NewReportingProjectWizard;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.birt.integration.wtp.ui.internal.resource.BirtWTPMessages;
import org.eclipse.birt.integration.wtp.ui.internal.wizards.BirtWizardUtil;
import org.eclipse.birt.integration.wtp.ui.internal.wizards.IBirtWizardConstants;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Imports BIRT runtime libraries to the selected project.
 */
public class ImportReportingtRuntimeAction extends Action implements IWorkbenchWindowActionDelegate, IBirtWizardConstants 
{	
	/**
	 * Set by the caller before importReportingRuntime or doImport; getWebContentPath returns null
	 * when it is null.
	 */
	private IProject project = null;
	
	/**
	 * Holds the last exception caught by importReportingRuntime, so callers can tell a failure
	 * from a cancel.
	 */
	private Exception exception = null;
 	
	/**
	 * Shared web-app settings: first filled by BirtWizardUtil.initWebapp and
	 * WebXmlUtils.initContextParams, then passed to the wizard, and later read by
	 * processCheckFolder and processConfiguration in doImport.
	 */
	private Map properties = new HashMap();
	
	/**
	 * Path of the ODA runtime archive inside the plug-in's install folder.
	 */
	private static final String ME_ODA_RUNTIME = "runtime/oda-runtime.zip"; //$NON-NLS-1$
	
	public ImportReportingtRuntimeAction( ) 
	{
		super();
	}

	public void init(IWorkbenchWindow window) {}
	public void selectionChanged(IAction action, ISelection selection) {}
	public void dispose(){}
	/**
	 * The workbench-delegate methods do nothing; the work starts through importReportingRuntime.
	 */
	public void run(IAction action) {}
	
	public void setProject(IProject project)
	{
		this.project = project;
	}
	
	public Exception getException()
	{
		return exception;
	}
	
	public void setException(Exception exception)
	{
		this.exception = exception;
	}
		
	/**
	 * Returns true only when the wizard closes with OK; a cancel returns false with exception
	 * null, and a thrown exception is logged, kept and also returns false.
	 */
	boolean importReportingRuntime() 
	{
		boolean result = false;
		exception = null;
		
		try 
		{
			BirtWizardUtil.initWebapp(properties);

    		WebXmlUtils.initContextParams(properties, project);
    		
    		NewReportingProjectWizard wizard = new NewReportingProjectWizard(project, properties);
    		// A null parent shell gives the wizard dialog no parent window.
    		WizardDialog dialog = new WizardDialog(null, wizard);
    		
    		result = (dialog.open() == WizardDialog.OK);
		} 
		catch (Exception e) 
		{
			ReportingCore.getDefault().log(e);
			exception = e;
		}
		
		return result;
	}

    /**
     * Imports data driver runtime into the given destination within a
     * progress monitor.
     * 
     * @param destinationPath
     * @param monitor
     * @param query
     * @return true if the runtime archive was found and imported
     * @throws CoreException
     */
    boolean importODARuntime( IPath destinationPath,
    									IProgressMonitor monitor, ImportOverwriteQuery query ) throws CoreException 
	{
        boolean result = false;
    	// A null result means the archive is not in the plug-in, and the method returns false
    	// without importing.
    	ZipFile zipFile = ZipUtils.getZipFileFromPluginDir(ME_ODA_RUNTIME,"com.privavik.eclipse.reporting");
    	
        if (zipFile != null )
        {
        	try
        	{
        		// Uses one tick of the caller's monitor for the whole archive.
        		ZipUtils.importFilesFromZip( zipFile,destinationPath, new SubProgressMonitor( monitor, 1 ), query);
        	}
        	finally
        	{
        		try
        		{
        			// Closing runs even when the import throws, so the archive handle is released
        			// on both paths.
        			zipFile.close();
        		}
        		catch ( IOException e )
        		{
        			// the imported files are already in place; nothing more to do here
        		}
        	}
            // Set only after importFilesFromZip returns, so an exception from the import skips it
            // and propagates.
            result = true;
        }
        
        return result;
        	
    }
    /**
     * Deletes the existing folders and related library jars. 
     * 
     * @param webContentPath
     * @param monitor
     * @throws Exception 
     */
    protected void doClearAction( IPath webContentPath, IProgressMonitor monitor )
            throws Exception
    {
        IPath webPath = webContentPath;

        // Drops the first segment, so a full path such as /MyWeb/WebContent becomes WebContent,
        // which project.getFolder resolves inside the project.
        if ( webPath.segmentCount( ) > 0 )
        {
            webPath = webPath.removeFirstSegments( 1 );
        }
        
        // Each key is a folder under the web root; its value lists file-name prefixes to remove
        // from it.
        Map map = BirtWizardUtil.initConflictResources( null );
        Iterator it = map.keySet( ).iterator( );

        while ( it.hasNext( ) )
        {
            String folder = (String) it.next();
            if ( folder == null )
            {
                continue;
            }
            
            IPath path = webPath.append( folder );
            
            // Folders that do not exist are skipped.
            IFolder tempFolder = project.getFolder( path );
            
            if( tempFolder != null && tempFolder.exists())
            {
                List files = (List) map.get( folder );

                // A non-empty list removes only the matching files; a null or empty list deletes
                // the whole folder.
                if ( files != null && files.size() > 0 )
                {
                    // The resource API has no DEPTH_TWO: its depth 2 is DEPTH_INFINITE, the whole folder.
                    tempFolder.accept( new LibResourceVisitor (monitor, files), IResource.DEPTH_INFINITE, false );
                }
                else
                {
                    tempFolder.delete( true, monitor );
                }
            }
        }
    }
	
    /**
     * Imports files into the current project by user-chosen options.
     * 
     * @param window
     * @param isClear
     * @throws Exception
     */
    protected void doImport( IWorkbenchWindow window, boolean isClear )
            throws Exception
    {
        // Expects project to be an open web project so that getWebContentPath returns a path.
        ProgressMonitorDialog monitor = null;
        
        try
        {
            IPath webContentPath = getWebContentPath( project );

            monitor = new ProgressMonitorDialog( window.getShell( ) );
            monitor.open( );
            
//          Delete the existing folders
            if ( isClear )
            {
                // Clearing comes before the imports so the newly copied libraries are not removed
                // afterwards.
                doClearAction( webContentPath, monitor.getProgressMonitor( ) );
            }
            
//          do importing libs.
            BirtWizardUtil.doImports( project, // Project which is under import.
                                      null, // Class loader.
                                      webContentPath, // Destination path for importing.
                                      monitor.getProgressMonitor( ), // Process monitor.
                                      new ImportOverwriteQuery( monitor.getShell( ) )); // Overwrite query.
            
            importODARuntime( webContentPath, 
                    monitor.getProgressMonitor( ),
                    new ImportOverwriteQuery( monitor.getShell( ) ) );
          
            
            // Passes only the last segment of the web root path, such as WebContent.
            BirtWizardUtil.processCheckFolder( properties, // Properties.
                                               project, // Current project.
                                               webContentPath.toFile( ).getName( ), // Web context path.
                                               monitor.getProgressMonitor( ) ); //Progress monitor.  
            
            WebXmlUtils.processConfiguration( properties, project );
            
        }
        finally
        {
            // Closes the progress dialog whether the steps finish or throw.
            if ( monitor != null )
            {
                monitor.close( );
            }
        }
    }
    
    /**
     * Resource visitor on selected project.
     */
    private class LibResourceVisitor implements IResourceVisitor
    {
        /**
         * Monitor passed to each delete.
         */
        private IProgressMonitor monitor;

        /**
         * File-name prefixes; a file whose name starts with any of them is deleted.
         */
        private List files;
        
        /**
         * @param monitor
         * @param files
         */
        public LibResourceVisitor( IProgressMonitor monitor, List files )
        {
            this.monitor = monitor;
            this.files = files;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.core.resources.IResourceVisitor#visit(org.eclipse.core.resources.IResource)
         */
        public boolean visit( IResource resource ) throws CoreException
        {
            // Folders are not deleted, and returning true lets the visit continue into them.
            if ( resource instanceof IFile )
            {
                IFile file = (IFile) resource;
                
                if ( file != null && files != null )
                {
                    Iterator it = files.iterator( );
                    while ( it.hasNext( ) )
                    {
                        String name = (String) it.next( );
                        // Prefix match, so a prefix "foo" deletes both foo.jar and foo-extra.jar.
                        if ( name != null && file.getName( ).startsWith( name ) )
                        {
                            file.delete( true, monitor );
                            // The file is gone, so the remaining prefixes are not tested against
                            // it.
                            return true;
                        }
                    }
                    
                }
                
            }
            return true;
        }
        

    }
    
    /**
     * Defines the overwrite query.
     */
    private class ImportOverwriteQuery implements IOverwriteQuery
    {
        private Shell shell;
        /**
         * Once the user picks Yes to All, every later query in this instance returns ALL without
         * opening a dialog.
         */
        private boolean isALL = false;

        /**
         * @param shell
         */
        public ImportOverwriteQuery( Shell shell )
        {
            this.shell = shell;
        }

        /**
         * Open file delete confirmation dialog.
         * 
         * @param file
         * @return the index of the chosen button
         */
        private int openDialog( final String file  )
        {	
            // A one-element array lets the Runnable hand its result back to the enclosing method.
            int[] result = new int[] { 1 }; 
        	
        	// syncExec runs the dialog on the display thread and blocks the caller until it
        	// closes, so the query can be called from the worker thread that does the import.
        	shell.getDisplay().syncExec(  new Runnable()
        	{
        		public void run()
        		{
		        	final String title = BirtWTPMessages.BIRTOverwriteQuery_title;
		            final String msg = NLS.bind( BirtWTPMessages.BIRTOverwriteQuery_message,
		                                         file );
		
		            String[] options = new String[]{ IDialogConstants.YES_LABEL,
		                                             IDialogConstants.NO_LABEL,
		                                             IDialogConstants.YES_TO_ALL_LABEL,
		                                             IDialogConstants.CANCEL_LABEL };
		
		            MessageDialog dialog = new MessageDialog( shell, title, null, msg, MessageDialog.QUESTION, options, 0 );
		            
		            dialog.open( );
		            // The return code is the index of the pressed button, 0 to 3 in the order of
		            // options.
		            result[0] = dialog.getReturnCode( );
        		}
        	});
        	
        	return result[0];
        }
        
        /* 
         * (non-Javadoc)
         * @see org.eclipse.ui.dialogs.IOverwriteQuery#queryOverwrite(java.lang.String)
         */     
        public String queryOverwrite( final String file )
        {
            if ( isALL )
            {
                return IOverwriteQuery.ALL;
            }
            
            // Ordered to match the dialog's buttons, so index 2 (Yes to All) maps to ALL.
            final String[] returnCodes = { IOverwriteQuery.YES,
                                           IOverwriteQuery.NO,
                                           IOverwriteQuery.ALL,
                                           IOverwriteQuery.CANCEL };
        	        
            int returnVal = openDialog( file );
            
            // A negative code, from closing the dialog without a button, counts as Cancel.
            String result = returnVal < 0 ? IOverwriteQuery.CANCEL
                    : returnCodes[returnVal];
            
            isALL = result.equalsIgnoreCase( IOverwriteQuery.ALL );

            return result;
        }
    }
    
    private IPath getWebContentPath( IProject project )
    {
        if ( project != null )
        {
        	// Returns the project's full web root path, or null when the project is null or has no
        	// registered web project.
        	IWebProject webProject = J2EECore.getDefault( ).getWebProject( project.getName() );
        	
        	if( webProject != null )
        	{
        			return webProject.getFullWebRootPath();
        	}
        }

        return null;
    }
}
