/*
 * Generates Java classes from the selected Hibernate mapping files and writes them into a folder
 * of the project. addPages picks a default output folder from the source folder that holds the
 * first mapping file and hands it to the single options page. finishPage reads and saves that
 * page's settings, builds a Configuration from all mapping files and runs one or two exporter
 * passes inside a workspace operation. That operation runs through an execution context whose
 * class loader adds the console configuration's custom classpath, and the output folder is
 * refreshed afterwards.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HTUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.hibernate.MappingException;
import org.hibernate.cfg.Configuration;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.execution.DefaultExecutionContext;
import org.hibernate.console.execution.ExecutionContext;

public class GeneratePOJOWizard extends NewHibernateWizard {

	private GeneratePOJOWizardPage genPOJOPage;
	/**
	 * Raw list of IFile entries. addPages reads element 0, so the list needs at least one entry or
	 * List.get throws.
	 */
	private List mappingFiles;

	public GeneratePOJOWizard(HibernateProject p, List mappingFiles) {
		super( p );
		this.mappingFiles = mappingFiles;
		setDefaultPageImageDescriptor(HibernateCore.getDefault().getImageDescriptor("icons/wizban/hibernate_mapping_wizban.gif"));
		setWindowTitle( Messages.GeneratePOJOWizard_title_hibernate_forward_engineering );
	}
    
    public void addPages() {
        super.addPages();
        // Only the first mapping file decides the default output folder, even when the files sit
        // in different source folders.
        IFile file = (IFile)mappingFiles.get(0);
        String sourcePath = null;
        IPath srcPaths[] = HTUtils.getSrcClassPaths(file.getProject());
        for (int i = 0; i < srcPaths.length; i++ ) {
            if ( srcPaths[i].isPrefixOf(file.getFullPath()) ) {
                // Dropping the first segment removes the project name, so "/proj/src/main/java"
                // becomes "src/main/java". This is the project-relative form that getOutputFolder
                // passes to getFolder. sourcePath stays null when no source folder contains the
                // file.
                sourcePath = srcPaths[i].removeFirstSegments(1).toString();
                break;
            }
        }
		genPOJOPage = new GeneratePOJOWizardPage(hibernateProject, sourcePath);
		addPage( genPOJOPage );
	}
    
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        // Runs after the superclass builds the page controls, because init writes into dialog
        // fields that only exist once createControl has run.
        genPOJOPage.init();
    }

    

    protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
       
        // Settings are saved before generation starts, so they are kept even if generation later
        // fails.
        genPOJOPage.savePageSettings();
        final IContainer outputFolder = genPOJOPage.getOutputFolder();
        final String baseClass = genPOJOPage.getBasePersistenceClass();
        final boolean genAbstract = genPOJOPage.generateAbstractClasses();
        List templatePathList = new ArrayList();
        String tPath = genPOJOPage.getTemplatesPath();
        if ( tPath != null) {
            templatePathList.add( tPath );
        }
        // Holds either no entries or the single custom template folder, depending on
        // getTemplatesPath.
        final String[] templatePaths = (String[])templatePathList.toArray( new String[templatePathList.size() ] );
        
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            
            // Each call makes a new exporter with the same base class, output directory,
            // configuration and templates; only the flag differs between passes.
            private MEPOJOExporter getPOJOExporter( Configuration cfg, int genFlag) {
                MEPOJOExporter javaExporter = new MEPOJOExporter(baseClass, genFlag, null);
                javaExporter.setOutputDirectory(outputFolder.getLocation().toFile());
                javaExporter.setConfiguration( cfg );
                javaExporter.setTemplatePath( templatePaths );
                return javaExporter;
            }
            

            protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException 
            {
                monitor.beginTask(Messages.GeneratePOJOWizard_taskname_generating_pojos, IProgressMonitor.UNKNOWN);
                Configuration config = new Configuration();
                Iterator iter = mappingFiles.iterator();
                while( iter.hasNext() ) {
                    IFile mappingFile = (IFile) iter.next();
                    try{
                        // A file that fails to parse is logged and skipped, so the remaining files
                        // still reach the configuration.
                        config.addFile(mappingFile.getLocation().toFile());
                    }
                    catch( MappingException e ) {
                        HibernateCore.getDefault().log( "Skipping " + mappingFile + ": Please check file for errors.", e ); //$NON-NLS-1$
                    }
                }
                
                
                try {
                    // If building fails, a warning is shown but the exporters still run on
                    // whatever mappings were added.
                    config.buildMappings();
                } catch (Exception e) {
                    MessageDialog.openWarning(null, Messages.GeneratePOJOWizard_dialog_warning_title_mapping_error, Messages.GeneratePOJOWizard_dialog_warning_message_cc_not_built);                
                    
                }
                // Flag 0 gives one pass; with abstract classes enabled there are two passes, flag
                // 2 then flag 1.
                if( !genAbstract ) {
                    MEPOJOExporter javaExporter = getPOJOExporter( config, 0 );
                    javaExporter.start();
                } else {
                    // abstract base classes first, then the concrete subclasses
                    MEPOJOExporter javaExporter = getPOJOExporter( config, 2 );
                    javaExporter.start();
                    javaExporter = getPOJOExporter( config, 1 );
                    javaExporter.start();
                } 
                    
            }
            
        };
        
        HibernateProject hibernateProject = getHibernateProject();
        ConsoleConfiguration cc= HTUtils.getConsoleConfiguration(hibernateProject);
        
        // The context class loader is the parent, so with URLClassLoader's usual parent-first
        // delegation the custom classpath URLs are searched after it.
        URLClassLoader classLoader = new URLClassLoader(cc.getPreferences().getCustomClassPathURLS(), Thread.currentThread().getContextClassLoader());
        DefaultExecutionContext executionContext=new DefaultExecutionContext( hibernateProject.getName(),
                    classLoader	 );
        try {
        // The workspace operation runs through an execution context built on that class loader
        // rather than being called directly.
        executionContext.execute( new ExecutionContext.Command() {				
			public Object execute() {
				try {
					// Errors from the operation are only logged, so the method still closes the
					// loader and refreshes the folder.
					op.run( monitor );
				} catch (InvocationTargetException e) {
					HibernateCore.getDefault().log( "Error generating POJOs", e);
				} catch (InterruptedException e) {
					HibernateCore.getDefault().log( "Error generating POJOs", e);
				}
				return null;
			}
		}
		);
		} finally {
			try {
				// Closing in finally releases the loader's jar handles even when execute throws.
				classLoader.close();
			} catch (IOException e) {
				HibernateCore.getDefault().log( "Error closing class loader", e);
			}
		}

		// The exporter writes straight to the file system through getLocation().toFile(). Without
		// this refresh the workspace would not see the new files.
		outputFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);

		monitor.done();  
        

    }
    


}
