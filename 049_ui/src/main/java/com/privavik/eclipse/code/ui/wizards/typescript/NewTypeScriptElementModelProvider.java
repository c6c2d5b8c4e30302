/*
 * Holds and checks the wizard's data model: it registers the four shared properties, derives a
 * default file name from the type name, validates the folder, type name and file name, and hands
 * the model to the creation operation. validate is asked about one property at a time, so each
 * branch returns the first error it finds for that property and otherwise defers to the
 * superclass. Folder paths are workspace paths whose first segment is the project name.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

@SuppressWarnings("restriction")
public class NewTypeScriptElementModelProvider extends AbstractDataModelProvider implements INewTypeScriptElementModelProperties {
	
	public NewTypeScriptElementModelProvider() {
	}

    /**
     * The operation reads this same data model, so it works with the values validated here.
     */
    public IDataModelOperation getDefaultOperation() { 
       return new NewTypeScriptElementOperation(getDataModel());
    }

    @SuppressWarnings("unchecked")
    public Set getPropertyNames() { 
       Set names = super.getPropertyNames();
       names.add(LOCATION);
       names.add(TYPE_NAME);
       names.add(FILE_NAME);
       names.add(TEMPLATE_NAME);
       return names;
    }

    /**
     * A new type name makes listeners, such as the file name field, re-read FILE_NAME, whose
     * default is derived from the type name.
     */
    public boolean propertySet(String propertyName, Object propertyValue) {
        if (TYPE_NAME.equals(propertyName)) {
            // 2: the default value of the file name changed
            model.notifyPropertyChange(FILE_NAME, 2);
        }
        return super.propertySet(propertyName, propertyValue);
    }
    
    @Override
    public Object getDefaultProperty(String propertyName) {
        // Example: type name Shape gives shape.ts; an empty type name falls through to the
        // superclass default.
        if(FILE_NAME.equals(propertyName) && ! getStringProperty(TYPE_NAME).isEmpty()) {
            return getStringProperty(TYPE_NAME).toLowerCase() + ".ts"; //$NON-NLS-1$
        }
        
        return super.getDefaultProperty(propertyName);
    }

    @Override
    public IStatus validate(String name) {
        if (LOCATION.equals(name)) {
            IProject project = getProject();
            if (project == null) {
                return createErrorStatus("Source folder must be specified.");
            }
            if (!project.exists()) {
                return createErrorStatus("Specified project does not exist.");
            }
            // For /proj/src/app the project is proj and the folder is looked up as src/app inside
            // it; a folder that does not exist yet raises no error, since the operation creates
            // it.
            IPath sourceFolderPath = new Path(getStringProperty(LOCATION));
            IResource folder = project.
                    findMember(sourceFolderPath.removeFirstSegments(1));
            if (folder instanceof IFile) {
                return createErrorStatus("Specified source folder is a file.");
            }
            if (folder instanceof IContainer && !folder.isAccessible()){
                return createErrorStatus("Specified source folder must be writable.");
            }
        }

        if (TYPE_NAME.equals(name)) {
            String typeName = getStringProperty(TYPE_NAME);
            if (typeName.isEmpty()) {
                return createErrorStatus("Name must be specified.");
            }
        }
        
        if (FILE_NAME.equals(name)) {
            String fileName = getStringProperty(FILE_NAME);
            
            if (fileName.length() == 0) {
                return createErrorStatus("File name must be specified.");
            }
            
            // Backslashes count as slashes, then any slash after the first character is rejected:
            // a/b.ts fails, while /b.ts passes this check.
            if(fileName.replace('\\', '/').indexOf('/', 1) > 0) {
                return createErrorStatus("File name must be valid."); 
            }
            
            IProject project = getProject();
            IPath filePath = new Path(getStringProperty(LOCATION)).append(fileName);
            // Without a project the duplicate check is skipped. Example: /proj/src plus foo.ts is
            // looked up as src/foo.ts in proj.
            IFile file = project == null ? null : project.getFile(filePath.removeFirstSegments(1));
            if(file != null && file.exists()) {
                return createErrorStatus("File with specified name already exists.");
            }
            
            if(! isTypeScriptFileName(fileName)) {
                return createErrorStatus("File extension must be .ts or .tsx.");
            }
        }

        return super.validate(name);
    }
    
    private Status createErrorStatus(String message) {
        return new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", message);
    }
    
    /**
     * Returns a handle named by the first path segment, or null when LOCATION is empty or has no
     * segments; the project may not exist, which is why validate calls exists().
     */
    private IProject getProject() {
        String location = getStringProperty(LOCATION);
        if (location.length() == 0 ) {
            return null;
        }
        IPath sourceFolderPath = new Path(location);
        if (sourceFolderPath.segmentCount() == 0 ) {
            return null;
        }
        String projectName = sourceFolderPath.segment(0);
        return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    }
    
    private boolean isTypeScriptFileName(String name) {
        if ((name != null) && (name.endsWith(".ts") || name.endsWith(".tsx") )) {
            return true;
        }

        return false;
    }
}
