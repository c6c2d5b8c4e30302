/*
 * Defines the data model behind the TypeScript new-element wizard: the four shared properties, a
 * default file name derived from the type name, and validation for each field. The wizard page
 * validates LOCATION, TYPE_NAME and FILE_NAME through validate, which returns the first error it
 * finds for a property or else falls back to the superclass. LOCATION is a workspace path whose
 * first segment names the project, and getProject turns it into a project handle that validation
 * then checks. When the model runs its default operation, it gets a NewTypeScriptElementOperation
 * bound to this same model.
 */
package com.privavik.eclipse.typescript.wizard;

import com.privavik.eclipse.typescript.TypeScriptProjects;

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

public class NewTypeScriptElementModelProvider extends AbstractDataModelProvider implements INewTypeScriptElementModelProperties {
    
    @Override
    public IDataModelOperation getDefaultOperation() {
        return new NewTypeScriptElementOperation( getDataModel() );
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Set getPropertyNames() {
        Set names = super.getPropertyNames();
        names.add(LOCATION);
        names.add(TYPE_NAME);
        names.add(FILE_NAME);
        names.add(TEMPLATE_NAME);
        return names;
    }
    
    @Override
    public boolean propertySet(String propertyName, Object propertyValue) {
        // Announces a FILE_NAME change whenever TYPE_NAME is set, so controls bound to the file
        // name can pick up the new value from getDefaultProperty.
        if (TYPE_NAME.equals(propertyName)) {
            // the default file name is derived from the type name
            model.notifyPropertyChange( FILE_NAME, 2 );
        }
        return super.propertySet(propertyName, propertyValue);
    }
    
    @Override
    public Object getDefaultProperty(String propertyName) {
        if (FILE_NAME.equals(propertyName)) {
            String typeName = getStringProperty(TYPE_NAME);
            // Example: type name MyClass gives myclass.ts, while an empty type name falls through
            // to the superclass default.
            if (!typeName.isEmpty()) {
                return typeName.toLowerCase()+".ts";
            }
        }
        return super.getDefaultProperty(propertyName);
    }
    
    @Override
    public IStatus validate(String name) {
        // The source folder itself need not exist, because the operation creates missing folders;
        // only an absent project, or a path that names a file or an inaccessible container, is
        // rejected.
        if ( LOCATION.equals( name ) ) {
            IProject project = getProject();
            if (project == null) {
                return createErrorStatus( "Source folder must be specified." ); 
            }
            if (!project.exists()) {
                return createErrorStatus( "Specified project does not exist." );
            }
            
            // Drops the project segment to look up the folder inside the project, e.g.
            // /web/src/app becomes src/app within project web.
            IPath sourceFolderPath = new Path(getStringProperty(LOCATION));
            IResource folder = project.findMember(sourceFolderPath.removeFirstSegments(1));
            if (folder instanceof IFile) {
                return createErrorStatus( "Specified source folder is a file." );
            }
            if (folder instanceof IContainer && !folder.isAccessible()) {
                return createErrorStatus( "Specified source folder must be writable." );
            }
        }
        
        if (TYPE_NAME.equals(name)) {
            String typeName = getStringProperty(TYPE_NAME);
            if (typeName.isEmpty()) {
                return createErrorStatus("Name must be specified.");
            }
        }
        
        if ( FILE_NAME.equals( name ) ) {
            String fileName = getStringProperty( FILE_NAME );
            if ( fileName.length() == 0 ) {
                return createErrorStatus( "File name must be specified." );
            }
            
            // After backslashes are turned into slashes, a slash anywhere after the first
            // character rejects the name, e.g. app/main.ts.
            String invalidSegment = fileName.replace( '\\', '/' ).indexOf( '/', 1 ) > 0 ? "/"  : null;
            if ( invalidSegment != null ) {
                return createErrorStatus( "File name must be valid." );
            }
        
            IProject project = getProject();
            // Joins location and file name, then drops the project segment before asking the
            // project for the file, so an existing file with that name blocks the wizard.
            IPath filePath = new Path(getStringProperty(LOCATION)).append(fileName);
            IResource resource = project == null ? null : project.getFile(filePath.removeFirstSegments(1));
            if (resource != null && resource.exists()) {
                return createErrorStatus( "File with specified name already exists." );
            }
            
            // The extension check is left to TypeScriptProjects and comes last, so a clash with an
            // existing file is reported first.
            if (!TypeScriptProjects.isTypeScriptFileName(fileName)) {
                return createErrorStatus( "File extension must be .ts or .tsx."); //$NON-NLS-1$
            }
        }

        return super.validate( name );
    }

    private Status createErrorStatus( String message ) {
        return new Status( IStatus.ERROR, "com.privavik.eclipse.typescript", message );
    }
    
    /**
     * Returns a handle for the project named by the first path segment, or null when LOCATION is
     * empty or has no segments; the handle may name a project that does not exist, which validate
     * checks separately.
     */
    private IProject getProject() {
        String location = getStringProperty(LOCATION);
        if (location.length() == 0) {
          return null;
        }

        IPath sourceFolderPath = new Path(location);
        if (sourceFolderPath.segmentCount() == 0) {
          return null;
        }
        
        String projectName = sourceFolderPath.segment(0);
        return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);   
    }
}
