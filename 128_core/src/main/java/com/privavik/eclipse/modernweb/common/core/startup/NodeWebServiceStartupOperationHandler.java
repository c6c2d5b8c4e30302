/*
 * Builds a Node web service project. It creates the named workspace project, unpacks a zip
 * template bundled in this plugin, rewrites package.json with the project name, adds the faceted
 * nature, and installs the JavaScript and TypeScript facets. It then runs npm install in a
 * dedicated terminal session. The session callback decides what follows: on error or cancellation
 * it asks the user on the UI thread whether to delete the project, and either schedules
 * RemoveProjectJob or a refresh job. The project field is shared by execute, those callbacks and
 * getResultingSelection.
 */
package com.privavik.eclipse.modernweb.common.core.startup;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.eclipsesource.json.WriterConfig;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;
import com.privavik.eclipse.ui.common.platform.startup.IOperationWithSelectionHandler;
import com.privavik.eclipse.webclipse.terminal.ITerminalCommand;
import com.privavik.eclipse.webclipse.terminal.TerminalCommand;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Operation handler for creating a Node web service project from the bundled loopback template
 * and running "npm install" in a dedicated terminal session
 * */
@SuppressWarnings("restriction")
public class NodeWebServiceStartupOperationHandler implements IOperationWithSelectionHandler {
	private static final String FACET_JSDT = "wst.jsdt.web";
	/**
	 * Path of the template archive inside this plugin's bundle.
	 */
	private static final String TEMPLATE_ROOT= "templates/loopbacktest.zip";

	private org.eclipse.core.resources.IProject project;

	@Override
	public IStatus execute( Map<String, Object> attributes, IProgressMonitor parentMonitor ) {
		SubMonitor monitor = SubMonitor.convert( parentMonitor, "Creating project", 100 );
		// A missing name attribute throws NullPointerException before the try block, so no error
		// status is built for it.
		String projectName = attributes.get( "IProjectCreationPropertiesNew.PROJECT_NAME" ).toString();

		project = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );
		try {
			// Unlike the HTML5 handler there is no exists check, so an existing name makes create
			// throw, which ends up as an error status below.
			project.create( monitor );
        	// Cancelling right after creation schedules deletion of the new project so no
        	// half-built project is left behind.
        	if (monitor.isCanceled()){
        		checkDelete(project);
	        	return Status.CANCEL_STATUS;
        	}

        	extract(project, monitor);
    	    // Must follow extract because package.json comes from the template; if the file is
    	    // missing the read failure is only logged.
    	    updatePackageJsonFile(project);
			// The child monitors take 10, 5, 20 and 40 of the 100 ticks set up by convert.
			project.open( monitor.newChild(10, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME) );

			IProjectDescription desc = project.getDescription();
			// The natures are replaced by the facet nature alone, which the facet installs below
			// depend on.
			desc.setNatureIds( new String[] { "org.eclipse.wst.common.project.facet.core.nature" } );
			project.setDescription( desc, monitor.newChild( 5 , SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME) );

			monitor.setTaskName( "Installing facets" );
			monitor.subTask( "" );
			IFacetedProject facetedProject = ProjectFacetsManager.create( project );
	        this.addJSDTFacet(facetedProject, monitor.newChild(20, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));	
	        // The TypeScript facet goes through a working copy whose commit installs it, while the
	        // JSDT facet is installed directly.
	        this.addTypeScriptFacet(facetedProject, monitor.newChild(40, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));	
	        
			// Session tied to this project; "npm install" is its only command.
			DedicatedSessionBuilder builder = new DedicatedSessionBuilder();
	        builder.setProject(project);
	        IDedicatedSession session = builder.build();
	        List<ITerminalCommand> commands = new ArrayList<ITerminalCommand>();
			commands.add(new TerminalCommand("npm install",
					"Install loopback-cli"));
	        session.invoke("Preparing App", commands, new IDedicatedSession.IDedicatedSessionCallback() {
				
				@Override
				public void done(IDedicatedSession session, IStatus status) {
					// IStatus.ERROR is 4 and IStatus.CANCEL is 8, so both pass this test; OK, INFO
					// and WARNING continue with an interactive session.
					if( status.getSeverity() >= IStatus.ERROR) {
	                  	queryDelete("Project initialization commands execution failed, check terminal output for details. Delete project?", status, project);
	                }
	                else {
	                  	session.asyncConvertToInteractive();
	                }
	                // Runs in both branches so the workspace picks up files the command wrote.
	                refreshProject( project );
					
				}
				
				@Override
				public void canceled() {
	              queryDelete("Project initialization commands execution canceled. Delete project?", null, project);
				}
			});

		} catch (Exception ex) {
			return new Status( Status.ERROR, "com.privavik.eclipse.modernweb.common.core", ex.getMessage(), ex );
		} finally {
			// Runs on every path, including the early cancel return and the exception path.
			monitor.done();
		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * Parses package.json from disk and sets both name and description to the project name, then
	 * writes it back pretty-printed. Content that is not a JSON object is left unchanged. Parsing
	 * finishes before the FileWriter truncates the file. Failures are logged, not thrown, so
	 * project creation goes on.
	 */
	private void updatePackageJsonFile(IProject project){
		FileReader fr= null;
		FileWriter fw= null;
		try{
			IFile jsonFile= project.getFile("package.json");
			File file = jsonFile.getLocation().toFile();
			fr= new FileReader(file);
			JsonValue value = Json.parse(fr);
			if (value instanceof JsonObject){
				JsonObject json = (JsonObject)value;
				json.set("name", project.getName());
				json.set("description", project.getName());
				fw= new FileWriter(file);
				value.writeTo(fw, WriterConfig.PRETTY_PRINT);
				fw.flush();
			}
		} catch (IOException ex){
	    	ModernWebCorePlugin.getDefault().log("Package.json file updation failed", ex);
		}finally{
			// Closes whichever streams were actually opened.
			try{
				if (fr!=null)
					fr.close();
				if (fw!=null)
					fw.close();
			}catch (IOException ex){
	    		ModernWebCorePlugin.getDefault().log( ex );
			}
		}
	}
	
	private void addJSDTFacet( IFacetedProject facetedProject, IProgressMonitor monitor ) throws CoreException {
		IProjectFacet facet = ProjectFacetsManager.getProjectFacet( FACET_JSDT );
        IProjectFacetVersion defaultVersion = facet.getDefaultVersion();
        facetedProject.installProjectFacet( defaultVersion, null, monitor );
	}

	private void addTypeScriptFacet( IFacetedProject facetedProject, IProgressMonitor monitor ) throws CoreException {
        // The facet version used is the facet's default one.
        IProjectFacet facet = ProjectFacetsManager.getProjectFacet("webclipse.typescript");
        IProjectFacetVersion version = facet.getDefaultVersion();

        IFacetedProjectWorkingCopy wc = facetedProject.createWorkingCopy();
        wc.addProjectFacet(version);
        wc.commitChanges(monitor);
	}

	/**
	 * Convenience overload that supplies its own progress monitor.
	 */
	protected void refreshProject( IProject project) {
		refreshProject(project, new NullProgressMonitor());
	}
	
  /**
   * The dialog must run on the UI thread, hence asyncExec. status is null for the cancel case.
   * Answering yes schedules deletion; answering no schedules a background refresh and clean build
   * instead.
   */
  protected void queryDelete(final String text, final IStatus status, final IProject project) {
		Display.getDefault().asyncExec( new Runnable() {
			public void run() {
				if(UIDelegationUtils.openYesNoErrorDialog("Error", text, status)) {
					new RemoveProjectJob(project).schedule();
				}else{
					Job job = new Job("Refreshing " + project.getName()) {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							refreshProject(project, monitor);
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}
			}
		});
	}

	/**
	 * Does nothing for a null or already removed project.
	 */
	protected void checkDelete(IProject project) {
		if (project != null && project.exists()) {
			new RemoveProjectJob(project).schedule();
		}
	}

	/**
	 * The refresh picks up changes on disk, then CLEAN_BUILD rebuilds. A CoreException from either
	 * step is logged and not rethrown.
	 */
	protected void refreshProject( IProject project, IProgressMonitor monitor ) {
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			project.build(IncrementalProjectBuilder.CLEAN_BUILD, new NullProgressMonitor());
		} catch( CoreException e ) {
			ModernWebCorePlugin.getDefault().log( e );
		}
	}

	/**
	 * Background job that deletes the given project and reports the outcome as its status.
	 */
	public class RemoveProjectJob extends Job {

		private IProject project;

		public RemoveProjectJob(IProject project) {
			super("Cleaning up project '" + project.getName() + "'");
			this.project = project;
		}

		@SuppressWarnings("restriction")
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Skips projects that were already removed.
			if (project.exists()) {
				try {
					// force is true, so the delete proceeds even when workspace and file system
					// are out of sync.
					project.delete(true, monitor);
				} catch (CoreException e) {
					ModernWebCorePlugin.getDefault().log(e);
					return new Status(Status.ERROR, "com.privavik.eclipse.modernweb.common.core", "Error msg");
				}
			}
			return Status.OK_STATUS;
		}
	}

	private void extract( org.eclipse.core.resources.IProject project, IProgressMonitor monitor ) throws PrivavikCoreException {
		// Location on the local file system; mkdir creates only the last directory level.
		File destFolder = project.getLocation().toFile();
		if( !destFolder.exists() ) {
			destFolder.mkdir();
		}
		try {
			InputStream inputStream= getTemplateArchive();
			// A null stream, already logged in getTemplateArchive, leaves the project without
			// template files.
			if (inputStream != null)
				ZipUtils.extract( inputStream, destFolder, "" );
		} catch( IOException e ) {
			throw new PrivavikCoreException( ModernWebCorePlugin.getDefault(), e );
		}
	}

	private InputStream getTemplateArchive() {
		try {
			// The template is read from this plugin's own bundle, not downloaded.
			URL url= Platform.getBundle("com.privavik.eclipse.modernweb.common.core").getEntry(TEMPLATE_ROOT);
			return url.openConnection().getInputStream();
		} catch( IOException ex ) {
			ModernWebCorePlugin.getDefault().log( ex );
			return null;
		}
	}

	@Override
	public boolean needsProgressDisplay() {
		return true;
	}

	@Override
	public ISelection getResultingSelection() {
		// Offers the project only while it still exists, so it is null after a RemoveProjectJob
		// deletion.
		if( project!= null && project.exists() ) {
			return new StructuredSelection( project );
		}
		return null;
	}
}
