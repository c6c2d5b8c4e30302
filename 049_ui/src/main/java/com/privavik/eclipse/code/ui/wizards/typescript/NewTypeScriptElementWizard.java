/*
 * Base for the TypeScript class, enum and interface wizards: it presets the target folder from the
 * workbench selection, builds the data model through NewTypeScriptElementModelProvider, seeds the
 * type name and template from the subclass and adds one NewTypeScriptElementPage. The shown
 * subclasses supply texts, a default name, a template file and a banner image. The wizard runs its
 * operation forked with a progress monitor.
 */
package com.privavik.eclipse.code.ui.wizards.typescript;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

@SuppressWarnings("restriction")
public abstract class NewTypeScriptElementWizard extends DataModelWizard implements INewWizard, INewTypeScriptElementModelProperties {

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Only a single selected element is used: a file selects its parent container, a folder or
        // project selects itself, stored as a full workspace path such as /proj/src.
        if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = selection;
            if (ssel.size() == 1) {
                Object obj = ssel.getFirstElement();
                if (obj instanceof IAdaptable) {
                    IAdaptable adaptable = (IAdaptable) obj;
                    IContainer container = null;
                    
                    IResource resource = adaptable.getAdapter(IResource.class);
                    if(resource != null) { 
                        if(resource instanceof IContainer) {
                            container = (IContainer)resource;
                        } else {
                            container = resource.getParent();
                        }
                        getDataModel().setProperty(LOCATION, container.getFullPath().toString() );
                    }
                }
            }
        }
    }

    @Override
    protected IDataModelProvider getDefaultProvider() {
        return new NewTypeScriptElementModelProvider();
    }
 
    @Override
    protected void doAddPages() {
        // Set before the page is built, so the page starts with the default name; setting
        // TYPE_NAME also refreshes the derived file name, e.g. MyClass gives myclass.ts.
        getDataModel().setStringProperty(TYPE_NAME, getDefaultName());
        getDataModel().setStringProperty(TEMPLATE_NAME, getTemplateName());
        
        addPage(new NewTypeScriptElementPage(getDataModel(), getPageTitle(), getPageDescription()));
        super.doAddPages();
        setNeedsProgressMonitor(true);
    }
    
    protected abstract String getPageDescription();
    protected abstract String getPageTitle();
    protected abstract String getDefaultName();
    /**
     * Each subclass returns a template file name that the operation resolves under its template
     * folder.
     */
    protected abstract String getTemplateName();

    @Override
    protected boolean runForked() {
        // Runs the operation outside the display thread, which is why the operation opens the
        // editor through asyncExec.
        return true;
    }
    
    @Override
    protected void postPerformFinish() throws InvocationTargetException {
        super.postPerformFinish();
    }
    
    /**
     * Looks up the registry by the path's last segment, then a file at that path relative to the
     * working directory, then the same path inside this plug-in; any exception leaves the result
     * null.
     */
    protected ImageDescriptor getImage( String imagePath ) {
        IPath path = new Path( imagePath );
        ImageDescriptor image = CodeUI.getDefault().getImageRegistry().getDescriptor( path.lastSegment() );
        if( image == null ) {
            try {
                File file = path.toFile();
                if( file.isFile() ) {
                    image = ImageDescriptor.createFromURL( file.toURI().toURL() );
                }
                else {
                    image = AbstractUIPlugin.imageDescriptorFromPlugin( "com.privavik.eclipse.code.ui", imagePath );
                }
            }
            catch( Throwable ex ) {
             // ignore
            }
        }
        return image;
    }
}
