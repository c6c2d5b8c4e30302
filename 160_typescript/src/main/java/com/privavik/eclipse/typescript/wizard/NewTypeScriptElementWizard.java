/*
 * Base of the TypeScript new-element wizards: subclasses supply page text, a default type name and
 * a template, and this class wires them into a data model built by
 * NewTypeScriptElementModelProvider. init seeds LOCATION from the workbench selection, doAddPages
 * seeds TYPE_NAME and TEMPLATE_NAME and adds the single page, and finishing runs the provider's
 * default operation on a forked thread.
 */
package com.privavik.eclipse.typescript.wizard;

import com.privavik.eclipse.core.vU;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

public abstract class NewTypeScriptElementWizard extends DataModelWizard implements INewWizard, INewTypeScriptElementModelProperties {

    @Override
    public void init( IWorkbench workbench, IStructuredSelection selection ) {
        vU.BPW__111164asdlkfjw2asl_23(true, true);
        // A lone selected resource sets the source folder: a container is used as it is, and any
        // other resource gives its parent, e.g. selecting /web/src/main.ts gives /web/src.
        if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = selection;
            if (ssel.size() == 1) {
                Object obj = ssel.getFirstElement();
                if (obj instanceof IAdaptable) {
                    IContainer container = null;
                    IAdaptable ad = (IAdaptable) obj;
                    IResource resource = ad.getAdapter(IResource.class);
                    if (resource != null) {
                        if (resource instanceof IContainer) {
                            container = (IContainer) resource;
                        }
                        else {
                            container = resource.getParent();
                        }
                        getDataModel().setProperty(LOCATION, container.getFullPath().toString());                       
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
        // Setting the name before the page exists also derives the default file name, so for the
        // class wizard the page opens with MyClass and myclass.ts.
        getDataModel().setStringProperty(TYPE_NAME, getDefaultName() );
        getDataModel().setStringProperty(TEMPLATE_NAME, getTemplateName());
        addPage( new NewTypeScriptElementPage( getDataModel(), getPageTitle(), getPageDescription() ) );
        super.doAddPages();
        // The operation reports progress, so the wizard needs a progress monitor.
        setNeedsProgressMonitor( true );
    }

    protected abstract String getPageDescription();

    protected abstract String getPageTitle();
    
    protected abstract String getDefaultName();
    
    protected abstract String getTemplateName();

    @Override
    protected boolean runForked() {
        // Runs the operation off the display thread, which is why the operation posts its editor
        // opening with asyncExec.
        return true;
    }
    
    @Override
    protected void postPerformFinish() throws InvocationTargetException {
      super.postPerformFinish();
      vU.UP__MjAxNTA4MTc_19(1);
    }

}
