/*
 * Runs the steps that create a new Angular project from the wizard's data model. The project is
 * created if missing, then opened and given its natures. The JavaScript and TypeScript facets are
 * installed, then working sets, Node.js and npm versions and, optionally, the bundled template are
 * applied. Finally the configured terminal commands are handed to a dedicated session. At each
 * cancellation checkpoint the project is scheduled for deletion. On a CoreException the error is
 * logged and shown, and removal is scheduled. When the terminal commands fail or are cancelled,
 * the user is asked whether to delete the project.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.core.project.AbstractAngularOperation;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.code.common.core.node.internal.ZipUtils;
import com.privavik.eclipse.modernweb.common.core.project.NodejsProjectManager;
import com.privavik.eclipse.modernweb.startup.versions.VersionsUtil;
import com.privavik.eclipse.typescript.facet.TypeScriptInstallDataModelProvider;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class NewAngularProjectDataModelOperation extends AbstractAngularOperation {

	public NewAngularProjectDataModelOperation(
			IDataModel dataModel) {
		super(dataModel);
	}
	
    @Override
	public IStatus execute(IProgressMonitor progressMonitor, IAdaptable info)
    		throws ExecutionException {
    	
    	IDataModel dataModel = getDataModel();
    	
    	// Work is measured out of 100 ticks. The child monitors below claim 5, 10, 5, 20, 1 and 20
    	// ticks.
    	SubMonitor monitor = SubMonitor.convert(progressMonitor, "Creating project", 100);
		try {
            monitor.setTaskName("Creating project");
            monitor.subTask("");
            
            IProjectDescription desc = (IProjectDescription) model
                    .getProperty("IProjectCreationPropertiesNew.PROJECT_DESCRIPTION");
            final IProject project = (IProject) model
                    .getProperty("IProjectCreationPropertiesNew.PROJECT");

            // create a project if one doesn't exist
            if (!project.exists()) {
                IProjectDescription description = desc;
                // An existing project is not recreated; the steps below run on it as is.
                project.create(description, monitor.newChild(5));
            }
            if (monitor.isCanceled()) {
                // Cancellation after creation schedules removal through RemoveProjectJob and
                // returns CANCEL_STATUS, with no further steps run.
                checkDelete(project);
                return Status.CANCEL_STATUS;
            }
            // open the project
            project.open(monitor.newChild(10, 6));

            //try to add natures (if any)
            String[] natureIds = (String[]) model
                    .getProperty("IProjectCreationPropertiesNew.PROJECT_NATURES");
            // Natures are optional. When given, the array replaces the description's nature ids
            // and the changed description is written back.
            if (natureIds != null) {
                desc = project.getDescription();
                desc.setNatureIds(natureIds);
                project.setDescription(desc, monitor.newChild(5, 6));
            }
            if (monitor.isCanceled()) {
                checkDelete(project);
                return Status.CANCEL_STATUS;
            }

            monitor.setTaskName("Installing facets");
            monitor.subTask("");
            // Gives a faceted view of the project, which the facet installations below work on.
            final IFacetedProject facetedProject = ProjectFacetsManager.create(project);

            // install the Javascript facet
	        addJSDTFacet( facetedProject, monitor.newChild( 20, 6 ) );
	        
	        // Installs the TypeScript facet through its own data model. GENERATE_TSCONFIG is
	        // false, so the facet install does not write a tsconfig.
	        IDataModel dm = DataModelFactory.createDataModel(new TypeScriptInstallDataModelProvider());
	        dm.setProperty( "IFacetDataModelProperties.FACET_PROJECT_NAME", project.getName());
	        dm.setBooleanProperty( "ITypeScriptFacetInstallDataModelProperties.GENERATE_TSCONFIG", false );
	        // The operation receives the parent monitor itself rather than a child.
	        dm.getDefaultOperation().execute(monitor, null);
	        
			checkCleanFolder(project, "dist");
            
            if (monitor.isCanceled()) {
                checkDelete(project);
                return Status.CANCEL_STATUS;
            }

            monitor.setTaskName("Configuring working sets");
            monitor.subTask("");
            IWorkingSet[] workingSets = null;
            // Working sets come from the wizard page and are optional; null or empty leaves the
            // project outside any set.
            if (dataModel.getProperty("INodejsProjectDataModelProperties.WORKING_SETS") != null) {
                workingSets = (IWorkingSet[]) dataModel
                        .getProperty("INodejsProjectDataModelProperties.WORKING_SETS");
            }

            if (workingSets != null && workingSets.length > 0) {
                PlatformUIUtil.getWorkbench().getWorkingSetManager()
                        .addToWorkingSets(project, workingSets);
            }
            monitor.worked(1);

    		String nodeVersion = dataModel.getStringProperty("INodejsProjectDataModelProperties.NODEJS_VERSION");
    	    // A version reported as default by VersionsUtil leaves the project's Node.js setting
    	    // untouched; any other value is stored on the project.
    	    if (!VersionsUtil.isDefault( nodeVersion ))
    	    	NodejsProjectManager.adapt( project ).setNodejsVersion(nodeVersion);

    		String npmVer = dataModel.getStringProperty("INodejsProjectDataModelProperties.NPM_VERSION");
    	    if (!VersionsUtil.isDefault( npmVer ))
    	    	NodejsProjectManager.adapt( project ).setNpmVersion(npmVer);
    	    
            if (dataModel.getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE")) {
            	monitor.setTaskName("Extracting template");
                monitor.subTask("");
                // extract the template to the project
                try {
	                // The template archive is read from this plugin's bundle and unpacked into the
	                // project's folder on disk.
	                ZipUtils.extract( Angular2UIPlugin.getDefault().getBundle().getResource("templates/quizzmaniac-template.zip").openStream(), new File(project.getLocationURI()), "");
                } catch (IOException e) {
                	// An I/O failure while extracting is rethrown as a PrivavikCoreException with
                	// the cause's message filled into the text.
                	throw new PrivavikCoreException("Failed to extract template: {0}", Angular2UIPlugin.getDefault(), e, new Object[] { e.getMessage() } ); 
                }
                
                monitor.worked(20);
            }
            
            // Progress reporting ends here; the terminal commands below are not tracked by this
            // monitor.
            monitor.done();
            
            DedicatedSessionBuilder builder = new DedicatedSessionBuilder();
            builder.setProject(project);
            final IDedicatedSession session = builder.build();
            String label = "Creating " + project.getName();
            // The command list is taken unchecked from the data model and runs in a dedicated
            // terminal session bound to the project. The callback decides what happens after the
            // commands finish.
            session.invoke(
                    	label,
                          (List<Command>) dataModel.getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS"),
                          new IDedicatedSession.IDedicatedSessionCallback() {
	                		@Override
	                		public void done( IDedicatedSession session, IStatus status ) {
			        			// ERROR and CANCEL severities both reach this branch, since CANCEL
			        			// (8) is greater than ERROR (4). Lower severities turn the session
			        			// interactive.
			        			if( status.getSeverity() >= IStatus.ERROR ) {
			        				queryDelete("Project initialization commands execution failed, check terminal output for details. Delete project?", status, project);
			        			} else {
			        				session.asyncConvertToInteractive();
			        			}
			        			// Refreshes in both branches so files the commands wrote on disk
			        			// show up in the workspace.
			        			refreshProject(project);
	                		}
	
	                		@Override
	                		public void canceled() {
			        			queryDelete("Project initialization commands execution canceled. Delete project?", null, project);
	                		}
                		});

            // OK reflects only the steps above. The outcome of the terminal commands is handled by
            // the callback.
            return Status.OK_STATUS;
        } catch (CoreException e) {
            // Logs the failure, reports it in a dialog, then schedules removal of whatever project
            // was created; control then reaches the ERROR status below.
            Angular2UIPlugin.getDefault().log(e);
            showError("Error creating Angular Project", createMultiStatus(e));
            IProject project = (IProject) model
                    .getProperty("IProjectCreationPropertiesNew.PROJECT");
            if (project != null && project.exists()) {
                RemoveProjectJob removeProjectJob = new RemoveProjectJob(project);
                removeProjectJob.schedule();
            }
        }
        return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "Error creating Angular Project");
    }

    

	/**
	 * Posted to the display thread because it opens a dialog. Yes schedules deletion; No refreshes
	 * the project in a background job instead.
	 */
	protected void queryDelete( String text, final IStatus status, final IProject project ) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
    			if (UIDelegationUtils.openYesNoErrorDialog( "Error", text, status)) {
    				new RemoveProjectJob(project).schedule();
    			} else {
    				// refresh the project
    				new Job("Refreshing " + project.getName()) {
    					@Override
    					protected IStatus run(IProgressMonitor monitor) {
		        			refreshProject(project, monitor);
    						return Status.OK_STATUS;
    					}
    				}.schedule();
    			}
			}
		});
	}
    
    /**
     * Opens the error dialog asynchronously on the display thread, parented to the active shell.
     */
    private void showError(String text, IStatus status) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
			public void run() {
                ErrorDialog.openError(Display.getDefault().getActiveShell(),
                        "Error creating project", text, status);
            }
        });
    }

    protected void refreshProject(final IProject project) {
        refreshProject(project, new NullProgressMonitor());
    }

    /**
     * Null-safe: only an existing project gets a removal job.
     */
    protected void checkDelete(IProject project) {
        if (project != null && project.exists()) {
            new RemoveProjectJob(project).schedule();
        }
    }

    /**
     * Refreshes the whole resource tree. Failures are logged rather than thrown, so callers in
     * callbacks and jobs continue.
     */
    protected void refreshProject(final IProject project, IProgressMonitor monitor) {
        try {
            project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
        } catch (CoreException e) {
        	Angular2UIPlugin.getDefault().log(e);
        }
    }
    
	/**
	 * Builds one ERROR child per frame of the current thread's stack at the moment of the call.
	 * The throwable's toString becomes the message, and the throwable is attached as the
	 * exception.
	 */
	private static MultiStatus createMultiStatus(Throwable t) {
		List<Status> childStatuses = new ArrayList<Status>();
		
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		
		for(StackTraceElement stackTrace: stackTraces){
			Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", stackTrace.toString());
			childStatuses.add(status);
		}
		
		MultiStatus ms = new MultiStatus("com.privavik.eclipse.modernweb.angular2.ui", 
				IStatus.ERROR, childStatuses.toArray(new Status[]{}), t.toString(), t);
		return ms;
	}

}
