/*
 * Follows a project-creation startup operation by copying a markdown template for that operation
 * from the startup bundle into the new project and opening it in the default editor. execute picks
 * the template with getTemplatePath, opens it with readFile, and finds the project name either in
 * a data model attribute or directly in the attributes. For the REST operation it first
 * substitutes the project name into the template text. The created file is kept in readmeFile so
 * that getResultingSelection can select it afterwards. execute returns an OK status in every
 * branch; failures are only logged or ignored.
 */
package com.privavik.eclipse.startup.operation;

import com.privavik.eclipse.core.util.PlatformEditorUtil;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.ui.common.platform.startup.IOperationWithSelectionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.osgi.framework.Bundle;

public class CreateAndOpenReadmeOperation implements IOperationWithSelectionHandler {
    
    
    /**
     * Prepended to each template name, e.g. "new_rest_intro.md" is read from
     * "templates/new_rest_intro.md".
     */
    private static final String ROOT_FOLDER = "templates/";
    
    private StartupOperation operation;
    
    private String readmeFilename;
    private IFile readmeFile;
    
    
    public CreateAndOpenReadmeOperation(StartupOperation operation, String readmeFilename) {
        this.operation = operation;
        this.readmeFilename = readmeFilename;
        
    }
    
    

    @Override
    public IStatus execute(Map<String, Object> attributes, IProgressMonitor monitor) {
        String templatePath = getTemplatePath();
        if(templatePath != null){
            InputStream content = readFile(templatePath);
            if(content != null){
                String projectName;
                // A data model stored under "MODEL_FROMSTARTUP" takes precedence; without one, the
                // project name is looked up directly in the attributes map under the same key.
                IDataModel dataModel = (IDataModel) attributes.get("MODEL_FROMSTARTUP");
                if(dataModel != null){
                    projectName = (String) dataModel.getProperty("IProjectCreationPropertiesNew.PROJECT_NAME");
                }else{
                    projectName = (String) attributes.get("IProjectCreationPropertiesNew.PROJECT_NAME");
                }
                if(projectName != null){
                	// Only the REST template gets the placeholder filled in, e.g. with projectName
                	// " demo " each "<project-name>" becomes "demo".
                	if (operation == StartupOperation.NEW_REST_PROJECT ) {
                		try{
	                		String contentStr = IOUtils.toString(content, "UTF-8");
	                		contentStr = contentStr.replace("<project-name>", projectName.trim());
	                		// The bundle stream is fully read here, so it is closed and replaced
	                		// by an in-memory stream holding the substituted text.
	                		content.close();
	                		content = IOUtils.toInputStream(contentStr,"UTF-8");
                		}catch(IOException e){
                			//ignore
                		}
                	}
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    // Nothing is written when the project is missing or closed; readmeFile then
                    // stays null and no selection is produced.
                    if(project.exists() && project.isOpen()){
                        readmeFile = project.getFile(readmeFilename);
                        try {
                            // If a file with this name already exists, create throws a
                            // CoreException, which is only logged.
                            readmeFile.create(content, true, monitor);
                            // The editor is opened later on the UI thread through asyncExec, since
                            // execute can run on a thread other than the UI thread.
                            Display.getDefault().asyncExec(new Runnable() {
                                
                                @Override
                                public void run() {
                                    PlatformEditorUtil.openDefaultEditor(readmeFile);
                                }
                            });
                        } catch (CoreException e) {
                            StartupPlugin.log(e);
                        }
                    }
                }
                // Closes whichever stream content holds on every path past the null check,
                // including when no project name was found; errors from closing are swallowed.
                IOUtils.closeQuietly(content);
            }
        }
        return Status.OK_STATUS;
    }
    
    
    /**
     * Any operation without a case here gets null, which makes execute do nothing.
     */
    private String getTemplatePath(){
        switch (operation) {
        case NEW_ANGULAR_PROJECT:
            return "new_angular_intro.md";
        case NEW_SPRING_PROJECT:
            return "new_spring_intro.md";
        case NEW_SPRING_BACKEND_PROJECT:
            return "new_spring_backend_intro.md";
        case NEW_REST_PROJECT:
            return "new_rest_intro.md";
        case NEW_NODE_WEBSERVICE_PROJECT:
            return "new_node_intro.md";
        case NEW_HTML5_WEBAPP_PROJECT:
            return "new_html_intro.md";
        default:
            return null;
        }
    } 
    
    
    /**
     * On an IOException the error is logged and null is returned, which execute treats as no
     * template.
     */
    private InputStream readFile(String path){
        Bundle bundle = Platform.getBundle("com.privavik.eclipse.startup");
        URL url = bundle.getEntry(ROOT_FOLDER+path);
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            StartupPlugin.log(e);
        }
        return null;
    }    
    
    

    
    @Override
    public boolean needsProgressDisplay() {
        return true;
    }



    /**
     * Returns null when no file was created or it has since been removed.
     */
    @Override
    public ISelection getResultingSelection() {
        if(readmeFile != null && readmeFile.exists()){
            return new StructuredSelection(readmeFile);
        }
        return null;
    }
}
