/*
 * Adds BIRT reporting support to a web project, either by first creating a new web project or by
 * working on an existing one. The constructor picks the mode from whether a project is supplied,
 * and that mode drives both addPages and finishPage. finishPage resolves the web root, fills the
 * shared context-param map, then runs one workspace operation. That operation imports the viewer
 * files, excludes viewer folders from validation, adds the library container, unpacks the ODA
 * runtime, writes web.xml settings, builds and adds the reporting nature. ImportOverwriteQuery
 * asks the user on the UI thread before each conflicting file is overwritten.
 */
package com.privavik.eclipse.reporting.wizard;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.builder.WebProjectModel;
import com.privavik.eclipse.j2eedt.ui.wizard.NewWebProjectWizard;
import com.privavik.eclipse.j2eedt.ui.wizard.NewWebProjectWizardPage;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;
import com.privavik.eclipse.reporting.util.WebXmlUtils;
import com.privavik.eclipse.reporting.util.ZipUtils;
import com.privavik.eclipse.reporting.validator.ExcludeFromValidationActionDelegate;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.eclipse.birt.integration.wtp.ui.internal.util.DataUtil;
import org.eclipse.birt.integration.wtp.ui.internal.util.WebArtifactUtil;
import org.eclipse.birt.integration.wtp.ui.internal.wizards.BirtWizardUtil;
import org.eclipse.birt.integration.wtp.ui.internal.wizards.IBirtWizardConstants;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;

public class NewReportingProjectWizard extends NewWebProjectWizard implements IBirtWizardConstants {
	/**
	 * Classpath container id that finishPage's operation adds to the Java project.
	 */
	private static final String MER_WEB_2_5_2 = "melibrary.com.privavik.eclipse.reporting.MYECLIPSE_REPORTS_WEB_2_5_2"; //$NON-NLS-1$
  protected static final String REPORT_VIEWER_FODLER = "report-viewer";  //$NON-NLS-1$
  protected static final String REPORT_ENGINE_FODLER = "WEB-INF/report-engine";  //$NON-NLS-1$
  /**
   * Folders, relative to the web root, that are excluded from validation after the import; a
   * folder that was not imported is skipped.
   */
  private static final String[] EXCLUDED_FOLDERS = { REPORT_VIEWER_FODLER, REPORT_ENGINE_FODLER };

	/**
	 * The "context-param" map held inside mainProperties, so values written here reach
	 * processCheckFolder and WebXmlUtils.processConfiguration through mainProperties.
	 */
	private Map properties;
	private NewReportingProjectWizardPage page;
	private IProject project;
	/**
	 * Supplied by the caller for an existing project, otherwise created here and filled by
	 * BirtWizardUtil.initWebapp.
	 */
	private Map mainProperties;
	/**
	 * True only when no project was given; selects the branch taken in addPages, finishPage and
	 * the Java project lookup.
	 */
	private boolean newMode;

	public NewReportingProjectWizard( ) {

		this( null, null );
	}

	public NewReportingProjectWizard( IProject project, Map mainProperties ) {
		this.project = project;
		if ( project != null ) {

			this.mainProperties = mainProperties;
			setWindowTitle( Messages.NewReportingProjectWizard_window_title );
			setDefaultPageImageDescriptor( ReportingCore.getDefault( )
					.getImageDescriptor( "image.caps.wizban" ) ); //$NON-NLS-1$
			newMode = false;
		} else {
			this.mainProperties = new HashMap( );
			BirtWizardUtil.initWebapp( this.mainProperties );
			setWindowTitle( Messages.NewReportingProjectWizard_wizard_window_title );
			newMode = true;
		}

		// Read after both branches, so both modes work on the same context-param map.
		properties = (Map)this.mainProperties.get( "context-param" ); //$NON-NLS-1$
		setNeedsProgressMonitor( true );
	}

	protected void initializeDefaultPageImageDescriptor( ) {
		setDefaultPageImageDescriptor( ReportingCore.getDefault( )
				.getImageDescriptor( "image.caps.wizban" ) ); //$NON-NLS-1$
	}
	
	/**
	 * New mode lets the superclass create the project and then takes the project and web root from
	 * the page model; existing mode looks up the web root and removes stale library files first.
	 */
	protected void finishPage( IProgressMonitor monitor ) throws InterruptedException,
			CoreException {
		IPath tempWebContentPath = null;
		if ( newMode ) {
			super.finishPage( monitor );
			 WebProjectModel model = (WebProjectModel) getWizardPage( )
		        .getModel( );
			 this.project = model
		        .getProjectHandle( ).getProject( );
			 tempWebContentPath = this.project.getFolder(model.getWebRoot( )).getFullPath( );
		}
		else {
			tempWebContentPath = getWebContentPath(project);
			 try {
		     doClearAction( tempWebContentPath, monitor );
		    } catch (Exception e) {
		    	// A failed cleanup is only logged, so the import below still runs over whatever
		    	// files remain.
		    	ReportingCore.getDefault().log(Messages.NewReportingProjectWizard_clear_old_file_error, e);
		    }
		}
		// Final copy so the anonymous operation can capture the path chosen by either branch.
		final IPath webContentPath = tempWebContentPath;
		// Must run before the log level is set, because it rewrites the other context params; the
		// logging level from the page is then stored on top.
		initializeProperties( );
		WebArtifactUtil.setContextParamValue( properties,
				"BIRT_VIEWER_LOG_LEVEL", //$NON-NLS-1$
				page.getLoggingLevel( ) );
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation( ) {
			protected void execute( IProgressMonitor monitor )
					throws CoreException, InvocationTargetException,
					InterruptedException {
				monitor.beginTask( "", 1 ); //$NON-NLS-1$
				BirtWizardUtil.doImports(project, null,
						webContentPath,  monitor,
						new ImportOverwriteQuery(PlatformUIUtil.getActiveShell()));
	      List excludedResources = new ArrayList( );
	      for( int i = 0; i < EXCLUDED_FOLDERS.length; i++ ) {
	        // findMember returns null for a missing folder, so only folders that actually exist
	        // are collected.
	        IResource resource = project.findMember( getRelativeWebContentPath(project).append( EXCLUDED_FOLDERS[ i ]));
	        if( resource != null )
	          excludedResources.add( resource );
	      }
	      if( excludedResources.size( ) > 0 ) {
	        ExcludeFromValidationActionDelegate delegate = new ExcludeFromValidationActionDelegate( );
	        // Throwaway action handed to the delegate with the selection; run is skipped when the
	        // action ends up checked, so folders already marked are not toggled.
	        Action excludeAction = new Action( ) {};
	        delegate.selectionChanged( excludeAction, new StructuredSelection( excludedResources.toArray( )));
	        if( !excludeAction.isChecked( ))
	          delegate.run( excludeAction );
	      }
				IJavaProject jProject = newMode?JavaCore.create( project): JavaMetaUtils.getJavaProject( project );
				J2EEProjectUtil.addLibraryToClasspath( jProject, MER_WEB_2_5_2);
				importODARuntime(webContentPath, monitor, new ImportOverwriteQuery(PlatformUIUtil.getActiveShell()));
				// removeFirstSegments(1) drops the project segment, e.g. /Proj/WebRoot becomes
				// WebRoot, giving a project-relative folder.
				BirtWizardUtil.processCheckFolder( mainProperties,
						project,
						webContentPath.removeFirstSegments( 1 ).toString( ),
						monitor );
				IContainer folder = Util.getContainer(webContentPath);
		    IFolder rFolder = folder.getFolder(new Path("reports")); //$NON-NLS-1$
		    if (!rFolder.exists()) {
		      // create root folder
		      rFolder.create(true, true, monitor);
		    }
				WebXmlUtils.processConfiguration( mainProperties, project );

				// Runs only the named builder, incrementally, once the web.xml settings have been
				// written.
				project.build( IncrementalProjectBuilder.INCREMENTAL_BUILD,
						"com.privavik.eclipse.j2eedt.core.WebClasspathBuilder", //$NON-NLS-1$
						null,
						monitor );
				
				J2EEProjectUtil.addNatures(new String[] { "com.privavik.eclipse.reporting.reportnature" }, project, //$NON-NLS-1$
            null );
			}
		};
		try {
			// InvocationTargetException is logged and rethrown as a CoreException; CoreException and
			// InterruptedException propagate and skip monitor.done.
			operation.run( monitor );
		} catch ( InvocationTargetException e ) {
			// The failure is logged once here; a CoreException cause is rethrown as is, any other
			// cause is wrapped in an error status.
			ReportingCore.getDefault().log(Messages.NewReportingProjectWizard_add_capabilities_error, e);
			Throwable cause = e.getTargetException( );
			if ( cause instanceof CoreException )
				throw (CoreException) cause;
			throw new CoreException( new Status( IStatus.ERROR, "com.privavik.eclipse.reporting", 0, //$NON-NLS-1$
					Messages.NewReportingProjectWizard_add_capabilities_error, cause ) );
		}
		monitor.done( );
	}

	/**
	 * Each value is read back through getString and stored again; WORKING_FOLDER_ACCESS_ONLY is
	 * always forced to "false".
	 */
	protected void initializeProperties( ) {
		WebArtifactUtil.setContextParamValue( properties,
				"BIRT_RESOURCE_PATH", //$NON-NLS-1$
				getString( "BIRT_RESOURCE_PATH" ) ); //$NON-NLS-1$
		WebArtifactUtil.setContextParamValue( properties,
				"BIRT_VIEWER_WORKING_FOLDER", //$NON-NLS-1$
				getString( "BIRT_VIEWER_WORKING_FOLDER" ) ); //$NON-NLS-1$
		WebArtifactUtil.setContextParamValue( properties,
				"BIRT_VIEWER_DOCUMENT_FOLDER", //$NON-NLS-1$
				getString( "BIRT_VIEWER_DOCUMENT_FOLDER" ) ); //$NON-NLS-1$
		WebArtifactUtil.setContextParamValue( properties,
				"WORKING_FOLDER_ACCESS_ONLY", //$NON-NLS-1$
				"false" ); //$NON-NLS-1$

		WebArtifactUtil.setContextParamValue( properties,
				"BIRT_VIEWER_IMAGE_DIR", //$NON-NLS-1$
				getString( "BIRT_VIEWER_IMAGE_DIR" ) ); //$NON-NLS-1$
		WebArtifactUtil.setContextParamValue( properties,
				"BIRT_VIEWER_SCRIPTLIB_DIR", //$NON-NLS-1$
				getString( "BIRT_VIEWER_SCRIPTLIB_DIR" ) ); //$NON-NLS-1$
		WebArtifactUtil.setContextParamValue( properties,
				"BIRT_VIEWER_LOG_DIR", //$NON-NLS-1$
				getString( "BIRT_VIEWER_LOG_DIR" ) ); //$NON-NLS-1$
		
	}

	/**
	 * Reads the current context-param value from properties and passes it through
	 * DataUtil.getString.
	 */
	protected String getString( String property ) {

		return DataUtil.getString( WebArtifactUtil.getContextParamValue( properties,
				property ), false );
	}

	public void init( IWorkbench workbench, IStructuredSelection currentSelection ) {
		vU.AP__111164asdfae2342fa( true );
		super.init( workbench, currentSelection );

	}

	/**
	 * New mode shows the web project page, then the reporting page, then the Maven page; existing
	 * mode shows only the reporting page. The reporting page is always created, so finishPage can
	 * read its logging level in both modes.
	 */
	public void addPages( ) {
		if ( newMode ) {
			newProjectPage = new NewWebProjectWizardPage( "MainPage", //$NON-NLS-1$ 
					isJSTLOptionAvail( ) ); 
			addPage( newProjectPage );
			getWizardPage( ).setTitle( Messages.NewReportingProjectWizard_page_title );
			getWizardPage( ).setDescription( Messages.NewReportingProjectWizard_page_description );
		}
		page = new NewReportingProjectWizardPage( );
		this.addPage( page );
		if ( newMode ) {
			createMavenPage( );
		}
	}

  /**
   * Full workspace path of the web root, including the project segment; null when the project is
   * null or not a registered web project.
   */
  private IPath getWebContentPath( IProject project ) {
  	if( project != null ){
      IWebProject webProject=J2EECore.getDefault().getWebProject(project.getName());
  		if(webProject!=null){
  			return webProject.getFullWebRootPath();
  		}
  	}
    return null;
  }
  
  /**
   * Web root relative to the project; null in the same cases as getWebContentPath.
   */
  private IPath getRelativeWebContentPath( IProject project) {
    if( project != null ){
      IWebProject webProject=J2EECore.getDefault().getWebProject(project.getName());
      if(webProject!=null){
        return webProject.getWebRootPath();
      }
    }
    return null;
  }
  
	public IProject getProject( ) {
		return project;
	}

	/**
	 * Returns false and imports nothing when the zip is not found in the plugin; the zip is closed
	 * in the finally block even if the import throws.
	 */
	boolean importODARuntime(IPath destinationPath, IProgressMonitor monitor,
			ImportOverwriteQuery overwriteQuery) throws CoreException {
		boolean result = false;
		ZipFile zipFile = ZipUtils.getZipFileFromPluginDir("runtime/oda-runtime.zip", "com.privavik.eclipse.reporting"); //$NON-NLS-1$ //$NON-NLS-2$
		if (zipFile != null) {
			try {
				ZipUtils.importFilesFromZip(zipFile,
						destinationPath, new SubProgressMonitor(monitor, 1), overwriteQuery);
			} finally {
				try {
					zipFile.close();
				} catch (IOException e) {
					// the imported files are already in place; nothing more to do here
				}
			}
			result = true;
		}
		return result;
	}
	/**
	 * The webContentPath is reduced to a project-relative path for project.getFolder. Each key of
	 * the conflict map names a folder under the web root. A non-empty prefix list deletes only
	 * matching files, while a null or empty list deletes the whole folder. Example: /P/WebRoot and
	 * key "lib" give the folder WebRoot/lib.
	 */
	protected void doClearAction( IPath webContentPath, IProgressMonitor monitor )
      throws Exception{
    IPath webPath = webContentPath;
    if( webPath.segmentCount( ) > 0 ) {
      webPath = webPath.removeFirstSegments( 1 );
    }
    Map map = BirtWizardUtil.initConflictResources( null );
    for ( Iterator it = map.keySet( ).iterator( ); it.hasNext( ); ) {
      String folder = (String) it.next( );

      if ( folder == null )
        continue;
      IPath path = webPath.append( folder );
      IFolder tempFolder = project.getFolder( path );
      if ( tempFolder == null || !tempFolder.exists( ) )
        continue;
      List files = (List) map.get( folder );
      if ( files != null && files.size( ) > 0 ) {
        tempFolder.accept( new LibResourceVisitor( monitor, files ),
            IResource.DEPTH_INFINITE,
            false );
      } else {
        tempFolder.delete( true, monitor );
      }
    }
    
  }
  /**
   * Visits every resource under the folder (returning true keeps the walk going into children) and
   * deletes a file on its first matching prefix, e.g. prefix "abc" deletes abc-1.jar.
   */
  private class LibResourceVisitor implements IResourceVisitor {
    private IProgressMonitor monitor;
    private List files;

    public LibResourceVisitor( IProgressMonitor monitor, List files ) {
      this.monitor = monitor;
      this.files = files;
    }

    public boolean visit( IResource resource ) throws CoreException {
      // delete files whose name starts with one of the listed prefixes
      if ( resource instanceof IFile ) {
        IFile file = (IFile) resource;
        if ( file == null || files == null )
          return true;
        for ( Iterator itf = files.iterator( ); itf.hasNext( ); ) {
          String name = (String) itf.next( );
          if ( name == null )
            continue;
          if ( file.getName( ).startsWith( name ) ) {
            file.delete( true, monitor );
            break;
          }
        }

      }
      return true;
    }

  }
  /**
   * Remembers a "yes to all" answer, so only the first conflict after it is asked; every later
   * file is overwritten without a dialog.
   */
  private class ImportOverwriteQuery implements IOverwriteQuery {

    private boolean isALL = false;
    private Shell shell;

    public ImportOverwriteQuery( Shell shell ) {
      this.shell = shell;
    }

    /**
     * The one-element array lets the Runnable return its answer. syncExec blocks until the dialog
     * closes on the UI thread, so result[0] is set before it is read; NO is the fallback value.
     */
    private int openDialog( final String file ) {
      final int result[] = {
        MessageDialog.NO
      };

      shell.getDisplay( ).syncExec( new Runnable( ) {

        public void run( ) {
          String title = Messages.BIRTOverwriteQuery_title;
          String msg = NLS.bind( Messages.BIRTOverwriteQuery_message, file );
          String[] options = {
              IDialogConstants.YES_LABEL,
              IDialogConstants.NO_LABEL,
              IDialogConstants.YES_TO_ALL_LABEL,
              IDialogConstants.CANCEL_LABEL
          };
          MessageDialog dialog = new MessageDialog( shell,
              title,
              null,
              msg,
              MessageDialog.QUESTION,
              options,
              0 ); // yes is the
          // default
          result[0] = dialog.open( );
        }
      } );
      return result[0];
    }

    public String queryOverwrite( String file ) {
      if ( isALL )
        return "ALL"; //$NON-NLS-1$

      String[] returnCodes = {
          "YES", //$NON-NLS-1$
          "NO", //$NON-NLS-1$
          "ALL", //$NON-NLS-1$
          "CANCEL" //$NON-NLS-1$
      };
      int returnVal = openDialog( file );

      // The button index maps into returnCodes, e.g. 2 gives "ALL"; a negative value, such as a
      // dialog closed without a button, maps to "CANCEL".
      String result = ( returnVal < 0 ) ? "CANCEL" : returnCodes[returnVal]; //$NON-NLS-1$
      isALL = result.equalsIgnoreCase( "ALL" ); //$NON-NLS-1$

      return result;
    }

  }

}
