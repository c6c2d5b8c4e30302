package com.privavik.eclipse.code.angularide.operation;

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

/**
 * Operation to execute after the project created to create and open a README
 * file with additional information about the project.
 */
public class CreateAndOpenReadmeOperation implements IOperationWithSelectionHandler
{
    /**
     * Prefix for every template path; entries are looked up under this folder of the startup
     * bundle.
     */
    private final static String ROOT_FOLDER = "templates/"; 
    
	//The task that we are executing at after project creation.
	private String operationId;
	//The name of the README file to be added in the new project
	private String readmeFilename;
	//Cache of the README file after its creation, this avoids looking for it again if needed 
	//(and needed to return as the resulting selection to activate in the explorer)
	private IFile readmeFile;
	
	/**
	 * Constructor. 
	 * @param operationId Identifies the operation in execution. Using it the class selects the
	 * specific README content to provide.
	 */
	public CreateAndOpenReadmeOperation(String operationId)
	{
		this(operationId, "UsingThisProject.md");
	}
	
	/**
	 * Constructor. 
	 * @param operationId Identifies the operation in execution. Using it the class selects the
	 * specific README content to provide.
	 * @param readmeFilename The name of the file to add in the project root folder.
	 */
	public CreateAndOpenReadmeOperation(String operationId, String readmeFilename)
	{
		this.operationId = operationId;
		this.readmeFilename = readmeFilename;
	}
	
	@Override
	public IStatus execute(Map<String, Object> attributes, IProgressMonitor monitor) 
	{
		// Ids without a template skip the README and still return OK, so an unknown id never fails
		// project creation.
		String templatePath = getTemplatePath();
		if (templatePath != null)
		{
			//Read the template from the startup bundle
			InputStream content = readFile(templatePath);				
			if (content != null)
			{
				//Get the project name
				IDataModel dataModel = (IDataModel) attributes.get("MODEL_FROMSTARTUP");
	        	// The name comes from the startup data model when one is passed under
	        	// MODEL_FROMSTARTUP, otherwise from the flat attribute map.
	        	String projectName = dataModel != null ? 
	        			(String) dataModel.getProperty("IProjectCreationPropertiesNew.PROJECT_NAME") :
	        			(String) attributes.get("IProjectCreationPropertiesNew.PROJECT_NAME");
		        if (projectName != null)
		        {
		        	//If is a rest project, replace the project name placeholder in the README content
					if (AngularOperationConstants.NEW_REST_PROJECT.equals(operationId)) 
					{
						try
						{
							String contentStr = IOUtils.toString(content, "UTF-8");
							contentStr = contentStr.replace("<project-name>", projectName.trim());
							content.close();
							// IOUtils.toString above decodes as UTF-8;
							// the replaced text is re-encoded here as UTF-8.
							content = IOUtils.toInputStream(contentStr, "UTF-8");
						}
						catch(IOException e)
						{
							//Not fatal
						}
					}
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
					// The README is written only into an existing, open project; otherwise nothing
					// is created and getResultingSelection returns null.
					if (project.exists() && project.isOpen())
					{
						// Cached before creation so getResultingSelection can return it; that
						// method checks exists() in case create fails.
						readmeFile = project.getFile(readmeFilename);
						//Now create the file and open it in the editor 
		    			try 
		    			{
							// Force true tolerates a workspace out of sync with disk. If the file
							// already exists, create throws and the error is only logged.
							readmeFile.create(content, true, monitor);
							//Now open it, but this the editor open needs to run in the UI thread 
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									PlatformEditorUtil.openDefaultEditor(readmeFile);
								}
							});
		    			}
		    			catch (CoreException e)
		    			{
		    				StartupPlugin.log(e);
		    			}
					}
		        }
		        IOUtils.closeQuietly(content);
			}
		}
		// README problems are only logged, so the operation always reports OK.
		return Status.OK_STATUS;
	}

	/**
	 * Returns the README file template path to be read and configured to be the README content of the 
	 * project. 
	 * @return the template path, or null if the operation has no README template
	 */
	private String getTemplatePath()
	{
		switch(operationId) 
		{
			case AngularOperationConstants.NEW_ANGULAR_PROJECT:
				return "new_angular_intro.md";
			case AngularOperationConstants.NEW_SPRING_PROJECT:
				return "new_spring_intro.md";
			case AngularOperationConstants.NEW_SPRING_BACKEND_PROJECT:
                return "new_spring_backend_intro.md";
			case AngularOperationConstants.NEW_REST_PROJECT:
                return "new_rest_intro.md";
			case AngularOperationConstants.NEW_NODE_WEBSERVICE_PROJECT:
                return "new_node_intro.md";
			case AngularOperationConstants.NEW_HTML5_WEBAPP_PROJECT:
                return "new_html_intro.md";
		}
		return null;
	}
	
	/**
	 * Helper to read the file from the startup bundle
	 * @param path path inside the startup plugin. Corresponds to
	 * the full path = ROOT_FOLDER + path
	 * @return the file input stream or null if some issue happened.
	 */
	private InputStream readFile(String path)
    {    
        // Example: NEW_REST_PROJECT reads templates/new_rest_intro.md from the
        // com.privavik.eclipse.startup bundle.
        URL url = Platform.getBundle("com.privavik.eclipse.startup").getEntry(ROOT_FOLDER + path);
        try
		{
            // The caller must close this stream. On an IO failure this returns null, and execute
            // then skips the README.
            return url.openConnection().getInputStream();
		}
		catch(IOException e)
		{
		    StartupPlugin.log(e);
		    return null;
		}
    }
	
	@Override
	public boolean needsProgressDisplay() 
	{
		return true;
	}

	/**
	 * Select the README file in the explorer to be more visible for the user
	 * @return the Readme file if found or null
	 */
	@Override
	public ISelection getResultingSelection() 
	{
		//Directly use the readme cache
		if (readmeFile != null && readmeFile.exists())
		{
			return new StructuredSelection(readmeFile);
		}
		return null;
	}
}
