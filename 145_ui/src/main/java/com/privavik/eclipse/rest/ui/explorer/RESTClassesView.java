/*
 * Navigator view that lists the REST content of the workspace. If isAvailable is false, the
 * navigator is built inside the hidden container of an invalid-license panel. The viewer gets a
 * RESTClassesViewInput, which the content provider expands into all REST projects. A pre-delete
 * workspace listener, registered while the view exists, refreshes the viewer when a project is
 * about to be deleted. The presentation mode is saved to and restored from the view memento under
 * the same key the content provider uses.
 */
package com.privavik.eclipse.rest.ui.explorer;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ui.view.ILicensedComponent;
import com.privavik.eclipse.core.ui.view.InvalidLicenseComposite;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.rest.ui.RestUiPlugin;
import com.privavik.eclipse.rest.ui.model.PresentationMode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.INavigatorContentExtension;

public class RESTClassesView extends CommonNavigator implements
		ILicensedComponent {

	/**
	 * Must match the id under which the REST content extension is declared; when the lookup finds
	 * no extension, saving and restoring the mode are skipped.
	 */
	private static final String RESTPROJECT_CONTENT_PROVIDER_ID = "com.privavik.eclipse.ws.jaxrs.explorer.content";

	/**
	 * Registered for PRE_DELETE only, where the event resource is the project about to be deleted,
	 * so other resource kinds are ignored.
	 */
	private IResourceChangeListener resChangeListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {

            IResource res = event.getResource();
            if (res instanceof IProject) {
                // The workspace notifies listeners off the UI thread. asyncExec moves the refresh
                // onto the display thread and runs it after the listener has returned.
                Display.getDefault().asyncExec(new Runnable() {

                    public void run() {
                        try {
                            // Running the refresh as a workspace operation with no progress
                            // monitor batches any resource changes it causes. A CoreException from
                            // it is logged through the plug-in rather than propagated.
                            ResourcesPlugin.getWorkspace().run(
                                    new IWorkspaceRunnable() {
                                        public void run(IProgressMonitor monitor)
                                                throws CoreException {
                                            getCommonViewer().refresh();
                                        }
                                    }, null);
                        } catch (CoreException e) {
                        	RestUiPlugin.getDefault().log(e);
                        }
					}
				});
			}
		};

	};

	@Override
	public void createPartControl(Composite aParent) {
		if (!isAvailable()) {
			InvalidLicenseComposite composite = new InvalidLicenseComposite(aParent,
					LicenseUtil.LicenseType.PRO);
			// The navigator is still built, but inside the hidden container, so the rest of this
			// method runs the same in both cases.
			aParent = composite.getHiddenContainer();
		}
		super.createPartControl(aParent);
		// The listener is registered after the viewer exists, because its callback calls
		// getCommonViewer.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resChangeListener, IResourceChangeEvent.PRE_DELETE);
		// Setting this marker input makes the content provider return every REST project as a
		// root.
		getCommonViewer().setInput(new RESTClassesViewInput());
		
		// The memento field was stored by the navigator when the view was initialized. Restoring
		// after the input is set lets the content extension be found by id.
		restoreState(memento);
	}

	/*
     * (non-Javadoc)
     * @see org.eclipse.ui.navigator.CommonNavigator#dispose()
     */
    @Override
    public void dispose() {
        // The listener is removed before the superclass disposes the viewer, so a pending
        // notification cannot start a refresh on a disposed viewer.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resChangeListener);    
        super.dispose();
    }
	
	public boolean isAvailable() {
		// This returns the result of the call unchanged; createPartControl reads it once to choose
		// the container.
		return vU.BPW__111164asdlkfjw2asl_23(false, false);
	}

    public void restoreState(IMemento memento) {
        // A null memento, as on first open, leaves the provider's current mode as it is. A missing
        // key leaves it unchanged too, because getBoolean then returns null.
        if (memento != null) {
            INavigatorContentExtension ext = getCommonViewer().getNavigatorContentService().getContentExtensionById(RESTPROJECT_CONTENT_PROVIDER_ID);
            Boolean treeModeState = memento.getBoolean("PresentationIsTreeMode");
            
            if( treeModeState!=null && ext != null ){                
                ((RESTProjectContentProvider) ext.getContentProvider()).setPresentationMode(
                        treeModeState.booleanValue()?PresentationMode.HIERARCHICAL:PresentationMode.FLAT);
            }
         
        }  
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
     */
    public void saveState(IMemento memento) {

        if (memento != null) {
            INavigatorContentExtension ext = getCommonViewer().getNavigatorContentService().getContentExtensionById(RESTPROJECT_CONTENT_PROVIDER_ID);
            if( ext != null ){
                // The extension's content provider is cast to RESTProjectContentProvider, so the
                // extension registered under this id must use that provider. Hierarchical mode is
                // stored as true and flat mode as false.
                memento.putBoolean("PresentationIsTreeMode", 
                        ((RESTProjectContentProvider) ext.getContentProvider()).getPresentationMode() 
                                == PresentationMode.HIERARCHICAL );
            }
        }
    }	

}
