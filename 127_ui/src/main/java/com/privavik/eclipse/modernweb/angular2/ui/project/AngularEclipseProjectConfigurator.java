/*
 * Lets the workbench import wizard find and set up Angular CLI projects. The folder search walks
 * down from a root and records every directory that holds an Angular CLI config file and also has
 * package.json and .project. It then stops searching below that directory and skips node_modules.
 * Configuring a project adds the JSDT and TypeScript facets right away. A hidden job then runs npm
 * install in a dedicated terminal session, reports failure or cancellation in a popup, and
 * refreshes the project.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.typescript.facet.TypeScriptInstallDataModelProvider;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.StatusUtil;
import org.eclipse.ui.internal.wizards.datatransfer.DataTransferMessages;
import org.eclipse.ui.internal.wizards.datatransfer.EclipseProjectConfigurator;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class AngularEclipseProjectConfigurator extends EclipseProjectConfigurator {

    private static final String FACET_JSDT = "wst.jsdt.web";
	private static final String ANGULARCLI_JSON_FILE_NAME1 = "angular-cli.json";
	private static final String ANGULARCLI_JSON_FILE_NAME2 = ".angular-cli.json";
	private static final String ANGULAR_CLI_6_JSON_FILE_NAME = "angular.json";
    /**
     * Shared result set: findConfigurableLocations clears it, the recursion adds roots to it, and
     * the same instance is returned to the caller.
     */
    private HashSet<File> rootDirList =new HashSet<File>();

    
    /**
	 * Looks for angular-cli.json, .angular-cli.json or angular.json files below the given directory and all its
	 * subdirectories and returns a set with their corresponding root directories. This collection is
	 * used for populating the checkbox tree viewer in the
	 * {@link org.eclipse.ui.internal.wizards.datatransfer.WizardProjectsImportPage}
	 * <p>
	 * Once a directory is found to be a valid Angular root, its subdirectories are not searched.
	 * node_modules directories are skipped.
	 * 
	 * @param root
	 *            The root directory
	 * @param monitor
	 *            The progress monitor
	 */
    @Override
    public Set<File> findConfigurableLocations(File root, IProgressMonitor monitor) {
    	// Clearing first stops roots from an earlier scan from leaking into this result.
    	rootDirList.clear();
    	collectAngularRootDir(root, monitor);
        
        return rootDirList;
    }

    /**
     * Searches the root, then searches each immediate subdirectory again with the same visited
     * set. Any children already recorded during the first pass are skipped then. If the root
     * itself qualified, its subdirectories were never recorded, so this loop searches them fully.
     */
    private void collectAngularRootDir(File root, IProgressMonitor monitor) {
        Set<String> directoriesVisited= new HashSet<>();
        findAngularCliJsonFiles(root, directoriesVisited, monitor);
        File[] contents = root.listFiles();
        if (contents == null) {
            return;
        }
        for (File dir : contents) {
            if (dir.isDirectory()) {
            	findAngularCliJsonFiles(dir, directoriesVisited, monitor);
            }
        }
    }
	
    private void findAngularCliJsonFiles(File directory, Set<String> directoriesVisited, IProgressMonitor monitor) {
        // Cancelling stops this level and, because each recursive call checks again, the rest of
        // the walk.
        if (monitor.isCanceled()) {
            return;
        }
        monitor.subTask(NLS.bind(DataTransferMessages.WizardProjectsImportPage_CheckingMessage, directory.getPath()));
        // Seeds a fresh visited set with this directory's canonical path when the caller passed
        // none.
        if (directoriesVisited == null) {
            directoriesVisited= new HashSet<>();
            try {
                directoriesVisited.add(directory.getCanonicalPath());
            } catch (IOException exception) {
                StatusManager.getManager().handle(StatusUtil.newStatus(IStatus.ERROR, exception.getLocalizedMessage(), exception));
            }
        }

        List<File> directories= new ArrayList<>();
        File[] files= directory.listFiles();
        // listFiles returns null for a path that is not a readable directory, so there is nothing
        // to search.
        if (files == null) {
            return;
        }
        // The first config file whose parent qualifies marks this directory as a root. Clearing
        // directories stops the search below it. If the parent lacks package.json or .project,
        // scanning goes on.
        for (File file : files) {
            if (file.isDirectory()) {
                directories.add(file);
            } else if (file.isFile() && (file.getName().equals(ANGULARCLI_JSON_FILE_NAME1)
                    || file.getName().equals(ANGULARCLI_JSON_FILE_NAME2)
                    || file.getName().equals(ANGULAR_CLI_6_JSON_FILE_NAME))) {
                File rootDir = getRootDirectory(file);
                if(rootDir != null){
                	rootDirList.add(rootDir);
                	directories.clear();
                	break;
                }
            }
        }
        for (File dir : directories) {
            // node_modules can be very large and is skipped.
            if (dir.getName().equals("node_modules")) {
                continue;
            }
            try {
                String canonicalPath= dir.getCanonicalPath();
                // Canonical paths catch a directory reached twice, for example through a symlink,
                // so it is searched once. If the canonical path cannot be resolved, the error is
                // reported and the directory is still searched.
                if (!directoriesVisited.add(canonicalPath)) {
                    continue;
                }
            } catch (IOException exception) {
                StatusManager.getManager().handle(
                        StatusUtil
                                .newStatus(IStatus.ERROR, exception.getLocalizedMessage(), exception));
            }
            findAngularCliJsonFiles(dir, directoriesVisited, monitor);
        }
    }
    
    private File getRootDirectory(File cliFile){
    	//angular-cli.json, .angular-cli.json or angular.json file should be at root directory
    	if(cliFile != null && cliFile.exists()){
    		File parentPath = new File(cliFile.getParent());
    		if(parentPath.isDirectory() && isValidAngularRootDir(parentPath)){
    			return parentPath;
    		}
    	}
		return null;
    }
    
    /**
     * Checks whether the given directory contains both a package.json and a .project file.
     * 
     * @param parentPath the directory to check
     * @return whether both files are present
     */
    private boolean isValidAngularRootDir(File parentPath) {
         // Returns as soon as both files have been seen, so the listing is not scanned to the end
         // once they are found.
         boolean hasPackageJson= false;
         boolean hasProjectFile= false;
         
         for( File file : parentPath.listFiles() ) {
             if( file.getName().equals("package.json") )
                 hasPackageJson= true;
             if( file.getName().equals(".project") )
                 hasProjectFile= true;
             if( hasPackageJson && hasProjectFile )
                 return true;
         }
		 
		return false;
	}

    /**
     * Returns <code>true</code> if the given container has both an Eclipse
     * project descriptor and an angular-cli.json, .angular-cli.json or angular.json file.
     *
     * @param container the container to test
     * @param monitor the progress monitor to use
     * @return whether the given container is likely to be an Angular CLI project
     */
	@Override
	public boolean shouldBeAnEclipseProject(IContainer container, IProgressMonitor monitor) {
        // Checks workspace resources: .project must exist along with any one of the three config
        // file names.
        if( container.getFile(new Path(".project")).exists() )
          if( container.getFile(new Path(".angular-cli.json")).exists() || container.getFile(new Path("angular-cli.json")).exists()
                  || container.getFile(new Path(ANGULAR_CLI_6_JSON_FILE_NAME)).exists() )
            return true;

        return false;	
    }

	@Override
	public Set<IFolder> getFoldersToIgnore(IProject project, IProgressMonitor monitor) {
		return null;
	}
    
	@Override
	public boolean canConfigure(IProject project, Set<IPath> ignoredDirectories, IProgressMonitor monitor) {
		// Configurable exactly when the project looks like an Angular CLI project; ignored
		// directories play no part.
		return shouldBeAnEclipseProject(project, monitor);
	}

	@Override
	public void configure(IProject project, Set<IPath> ignoredPaths, IProgressMonitor monitor) {
		// Facets are installed in this call, and the npm commands run later in a background job
		// scheduled with a 1000 ms delay.
		configureFacets(project, monitor);

		new RunCommands(project).schedule(1*1000);
	}

	/**
	 * System job, so it does not show as a user job in the progress UI. It starts the terminal
	 * session and returns without waiting for the commands.
	 */
	private class RunCommands extends Job {
		private IProject project;

		RunCommands(IProject project) {
			super("Run terminal");
			setSystem(true);
			this.project= project;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			DedicatedSessionBuilder builder = new DedicatedSessionBuilder();
			builder.setProject(project);
			IDedicatedSession session= builder.build();

			String label= "Preparing " + project.getName();
	        // The callback receives the result. With error severity or worse, a popup is shown;
	        // otherwise the session becomes interactive. In either case the project is refreshed
	        // if it still exists.
	        session.invoke(label, generateCommands(), new IDedicatedSession.IDedicatedSessionCallback() {
	            public void done(IDedicatedSession session, IStatus status) {
	            	if( status.getSeverity()>=IStatus.ERROR ) {
	            		showInfoMessagePopup(
	            				"Import Angular Project failed",
	            				"Project initialization commands execution failed, check terminal output for details");
	            	} else
	            		session.asyncConvertToInteractive();

	            	if( project.exists() )
	            		refreshProject(project, new NullProgressMonitor());
	            }
	            
	            // Cancellation shows a popup only; the project is not refreshed here.
	            public void canceled() {
	            	showInfoMessagePopup(
	            			"Import Angular Project cancelled",
	            			"Project initialization commands execution cancelled, hence project may not be configured completely");
	            }
	        });
			
			// Always OK, because the command outcome is reported through the callback rather than
			// through this job's status.
			return Status.OK_STATUS;
		}

	}

	/**
	 * Overridable command list, by default a single npm install.
	 */
	protected List<Command> generateCommands() {
		List<Command> commands= new ArrayList<Command>();
		Command installCommand = new Command("npm install", "npm install");
		commands.add(installCommand);
		return commands;
	}
	
    private void configureFacets(IProject project, IProgressMonitor m) {
        // The parent monitor spans 100 units: 5 for creating the faceted project and 20 for JSDT.
        // The TypeScript step gets the whole monitor.
        SubMonitor monitor= SubMonitor.convert(m, "Configuring Angular project", 100);

        IFacetedProject facetedProject= null;
        
        try {
            // If creation fails, the error is logged and facetedProject stays null, so the JSDT
            // step is skipped.
            facetedProject= ProjectFacetsManager.create(project, true, monitor.newChild(5));
        } catch( CoreException e1 ) {
            Angular2UIPlugin.getDefault().log(e1);
        }

		if( facetedProject != null && !hasFacet(project, FACET_JSDT) ) {
	        try {
	        	// The suppress flags keep the parent's task name from being replaced by the facet
	        	// install.
	        	addJSDTFacet(facetedProject, monitor.newChild(20, SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME));
	        } catch( CoreException e ) {
	            Angular2UIPlugin.getDefault().log(e);
	        }
        }
        
        // This step does not depend on facetedProject, so it runs even when creation failed. It
        // installs through the TypeScript facet data model and tells it not to generate a
        // tsconfig.
        if( !hasFacet(project, "webclipse.typescript") ) {  //$NON-NLS-1$
	        IDataModel dm = DataModelFactory.createDataModel( new TypeScriptInstallDataModelProvider() );
	        dm.setProperty( "IFacetDataModelProperties.FACET_PROJECT_NAME", project.getName() );
	        dm.setBooleanProperty( "ITypeScriptFacetInstallDataModelProperties.GENERATE_TSCONFIG", false );
	    
	        try {
	            dm.getDefaultOperation().execute(monitor, null);
	        } catch( ExecutionException e ) {
	            Angular2UIPlugin.getDefault().log(e);
	        }
        }
        monitor.worked(1);
    }
	
    protected void addJSDTFacet(IFacetedProject facetedProject, IProgressMonitor monitor) throws CoreException {
    	IProjectFacet facet= ProjectFacetsManager.getProjectFacet(FACET_JSDT);
        IProjectFacetVersion defaultVersion = facet.getDefaultVersion();
        // Installs the facet's default version with a null configuration object.
        facetedProject.installProjectFacet(defaultVersion, null, monitor);
	}
    
	protected void refreshProject(IProject project, IProgressMonitor monitor) {
        try {
            // Infinite depth, so files written by npm install anywhere under the project become
            // visible in the workspace.
            project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        } catch( CoreException e ) {
            Angular2UIPlugin.getDefault().log(e);
        }
    }

	protected void showInfoMessagePopup(String title, String message){
		// The session callback may arrive off the UI thread, so the dialog is queued onto the
		// display thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				UIDelegationUtils.openInformation(false, title, message);
			}
		});
	}
	
	public boolean hasFacet(IProject project, String facet) {
	    try {
	        // Returns false both when the facet is absent and when the check fails; a failure is
	        // logged.
	        IFacetedProject facetedProject = ProjectFacetsManager.create(project);
	        if (facetedProject != null && facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facet)))
	            return true;
	    } catch( CoreException e ) {
	        Angular2UIPlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "Could not check project existing facets", e));
	    }
	    return false;
    }


}
