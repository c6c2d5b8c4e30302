/*
 * Supplies tree content for the REST explorer and for project-based navigators. For the view input
 * it flattens the presentations of all REST projects into the roots. For a project with the JAX-RS
 * facet it yields that project's REST project, and below that it delegates to one
 * ProjectPresentationManager per REST project. The managers are created lazily and kept in a map;
 * access to the map is synchronized on the map itself, and the shared presentation mode is pushed
 * to each manager. While attached to a viewer it forwards REST model change events to the matching
 * manager. The manager's callback posts a refresh of the changed nodes to the display thread, and
 * that refresh keeps the tree's expansion state. The mode is persisted under the key
 * "PresentationIsTreeMode".
 */
package com.privavik.eclipse.rest.ui.explorer;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.RestProjectManager;
import com.privavik.eclipse.rest.events.AbstractRestEvent;
import com.privavik.eclipse.rest.ui.model.IProjectPresentationChangeListener;
import com.privavik.eclipse.rest.ui.model.IRestUIModelElement;
import com.privavik.eclipse.rest.ui.model.PresentationMode;
import com.privavik.eclipse.rest.ui.model.ProjectPresentationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class RESTProjectContentProvider implements ICommonContentProvider {

	/**
	 * Set in inputChanged and used by updateViewer, so updates that arrive before a viewer is
	 * attached have nothing to refresh.
	 */
	private TreeViewer viewer;
	
	/**
	 * Keys are REST projects, so lookups rely on IRestProject equality. Entries are never removed
	 * here, so a manager lives as long as this provider.
	 */
	private HashMap<IRestProject, ProjectPresentationManager> presentationManagers = new HashMap<IRestProject, ProjectPresentationManager>();

	/**
	 * Starts as FLAT until a memento or a toggle action changes it; every manager created later
	 * takes this value.
	 */
	private PresentationMode presentationMode = PresentationMode.FLAT;
	
	private IRestModelChangeListener modelChangeListener = new IRestModelChangeListener() {

		// The event is routed to its project's manager, creating the manager if needed, so changes
		// for a project not yet displayed still build its presentation.
		public void restModelChanged( AbstractRestEvent restEvent ) {			
			
			// pass the event to the presentation manager
			getPresentationManager(restEvent.getProject()).restModelChanged(restEvent);			
			
		}
		
	};
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
        RestProjectManager.removeRestModelChangeListener(modelChangeListener);		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The cast requires a TreeViewer. The listener is added when a viewer is attached and
		// removed when the viewer is set to null.
		this.viewer = (TreeViewer) viewer;
		if( viewer != null ){
		    RestProjectManager.addRestModelChangeListener(modelChangeListener);
		}
		else{
	        RestProjectManager.removeRestModelChangeListener(modelChangeListener);		    
		}
	}

	private void updateViewer( IRestProject project, List<IRestUIModelElement> list ) {
		// The update runs later through asyncExec, by which time the tree may have been disposed
		// with its view.
		if( viewer.getTree().isDisposed() ){
			// viewer has been disposed
			return;
		}
        // initial viewer state
        TreePath[] expandedTreePaths = viewer.getExpandedTreePaths();

        // A null or empty list of changed nodes means the change is not localized, so the whole
        // project is refreshed.
        if( list != null && !list.isEmpty() ){

            for( Iterator iterator = list.iterator(); iterator.hasNext(); ){

                // find the first visible parent of the node and refresh that
                IRestUIModelElement node = (IRestUIModelElement)iterator.next();
                // This walks up the parent chain until a node has a widget in the tree. Collapsed
                // or not-yet-created descendants have no item, so their nearest shown ancestor is
                // refreshed instead.
                for( ; node != null && viewer.testFindItem(node) == null; node = node.getParent() ){

                }
                // No shown ancestor exists, so the project is refreshed once and the remaining
                // nodes are skipped, because that refresh already covers them.
                if( node == null ){
                    // didn't find a visible parent node, refresh the project node at the root
                    refreshProject( project );
                    break;
                }
                else{
                    viewer.refresh(node, true);
                }
            }

        }
        else{
            refreshProject( project );
        }

        // reset the viewer expanded tree path
        viewer.setExpandedTreePaths( expandedTreePaths );
	}

    /**
     * Refreshes the smallest element that contains the project's presentation. Under the view
     * input the presentation is spread across the roots, so the whole viewer is refreshed.
     * Otherwise the REST project node is refreshed if it is shown, or else its underlying
     * IProject, whose children include it.
     */
    private void refreshProject( IRestProject project ) {

        if( viewer.getInput() instanceof RESTClassesViewInput ){
            viewer.refresh(true);
        }
        else{
            if( viewer.testFindItem(project) != null ){
                viewer.refresh(project, true);
            }
            else{
                viewer.refresh(project.getProject(), true);
            }
        }
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IMementoAware#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento aMemento) {
		if( aMemento != null ){
			aMemento.putBoolean("PresentationIsTreeMode", presentationMode == PresentationMode.HIERARCHICAL );
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.ICommonContentProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
	 */
	public void init(ICommonContentExtensionSite aConfig) {
		// The mode from the site memento is applied before any manager exists, so managers created
		// later start in the saved mode.
		restoreState(aConfig.getMemento());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.IMementoAware#restoreState(org.eclipse.ui.IMemento)
	 */
	public void restoreState(IMemento aMemento) {
		// restore the presentation mode
		if( aMemento != null ){
			Boolean isTreeMode = aMemento.getBoolean("PresentationIsTreeMode");
			// A missing key returns null and keeps the current mode.
			if( isTreeMode != null ){
				setPresentationMode(isTreeMode.booleanValue()?PresentationMode.HIERARCHICAL:PresentationMode.FLAT);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {

	    // the input is a single IProject when the content is restricted to one project
	    if( inputElement instanceof IProject ){
	        // A project without the facet falls through and returns null, as does one whose facet
	        // lookup throws, because an IProject is not the view input.
	        try {
    	        IProject project = (IProject)inputElement;
    	        IFacetedProject fp = ProjectFacetsManager.create(project);
    	        if (fp != null && fp.hasProjectFacet(IFacetConstants.JAX_RS_FACET)) {
                    return new Object[] { RestProjectManager.getRestProject(project) };
    	        }
            } catch (Exception e) {
            }
	    }

	    // this is the input of the REST classes view
		if (inputElement instanceof RESTClassesViewInput ) {
			List<Object> result = new ArrayList<Object>();
			
			for( IRestProject project : RestProjectManager.getAllRestProjects() ){
				// get the projects from the RestProjectManager
			    
                Object[] presentation = getPresentationManager(project).getProjectPresentation();
                // Loading nodes are removed from the flat list and at most one is appended after
                // each project's items. Example: a presentation of [A, LOADING, B] adds A, B,
                // LOADING, while [A, B] adds only A and B.
                boolean allModelsLoaded = true;
                
                if( presentation != null ){
                    for( Object item: presentation ){
                          if( item == ProjectPresentationManager.LOADING_NODE ){
                              // loading nodes are not added in place, but once after the project's items
                              allModelsLoaded = false;
                          }
                          else{
                              result.add(item);
                          }
                      }
                }

                if( !allModelsLoaded ){
                    // add a node to indicate a model is still loading
                    result.add(ProjectPresentationManager.LOADING_NODE);
                }
				
			}

			return result.toArray();
		}

		// Any other input yields no roots.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {

			
		// The order of the checks matters: model elements and generic nodes are tested before the
		// resource types, so a node that is both is treated as a node.
		if( parentElement instanceof IRestUIModelElement ){
			return ((IRestUIModelElement)parentElement).getChildren().toArray();
		}
		else if(parentElement instanceof IGenericUINode  ){
			return ((IGenericUINode)parentElement).getChildren();
		}
		else if( parentElement instanceof IProject ){
            try {
                IProject project = (IProject)parentElement;
                IFacetedProject fp = ProjectFacetsManager.create(project);
                if (fp != null && fp.hasProjectFacet(IFacetConstants.JAX_RS_FACET)) {
                    return new Object[] { RestProjectManager.getRestProject(project) };
                }
            } catch (Exception e) {
            }
		}
		else if( parentElement instanceof IRestProject ){
			return getPresentationManager((IRestProject)parentElement).getProjectPresentation();
		}
		else if( parentElement instanceof IFile ){
			IFile file = (IFile)parentElement;
			// A file's children come from the manager of the REST project of the file's project,
			// so the file's project must be known to RestProjectManager.
			return getPresentationManager(RestProjectManager.getRestProject(file.getProject())).getFilePresentation(file);
		}
				
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Only model elements report a parent. Other nodes return null, which leaves the viewer to
		// rely on its own item tree, for example when revealing them.
		if( element instanceof IRestUIModelElement ){
			return ((IRestUIModelElement)element).getParent();
		}		
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {

		// files have children when their extension is a supported source file extension
		if ((element instanceof IFile)) {
			// Files are answered from their extension alone, which avoids building the file
			// presentation just to draw the expand arrow. A supported file with no REST content
			// will still show one.
			return RestProjectManager.isSupportedSourceFileExtension(((IFile)element).getFileExtension());
		}
		else if( element instanceof IRestProject ){
		    // rest projects are always shown
		    return true;
		}

		// All other elements compute their children. A null result, as from a CustomTextNode or
		// from an unrecognized element, counts as no children.
		Object[] childObjects = getChildren(element);
		if (childObjects != null && childObjects.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @param presentationMode the presentationMode to set
	 */
	public void setPresentationMode(PresentationMode presentationMode) {
		// The mode is changed under the map's lock, so a manager created at the same moment in
		// getPresentationManager gets either the new mode directly or the old one followed by this
		// update. Callers must refresh the viewer themselves.
		synchronized (presentationManagers) {
			this.presentationMode = presentationMode;
			for( ProjectPresentationManager manager : presentationManagers.values() ){
				manager.setPresentationMode(presentationMode);
			}
		}
		
	}

	/**
	 * @return the presentationMode
	 */
	public PresentationMode getPresentationMode() {
		// The read is not synchronized and returns the last value written by setPresentationMode.
		return presentationMode;
	}
	
	/**
	 * Returns the existing manager for the project, or creates, configures and stores one, all
	 * under the map lock so that two threads cannot create two managers for the same project.
	 */
	private ProjectPresentationManager getPresentationManager( final IRestProject project ){
		
		synchronized (presentationManagers) {
			ProjectPresentationManager result = presentationManagers.get(project);
			if( result == null ){
				result = new ProjectPresentationManager(project, new IProjectPresentationChangeListener() {
					
					public void projectPresentationChanged( final List<IRestUIModelElement> changedNodes ) {
						// update the viewer
						Display.getDefault().asyncExec(new Runnable() {

							public void run() {
								RESTProjectContentProvider.this.updateViewer(project, changedNodes);
							}

						});
					}

				});
				
				// The mode is set before the manager is published in the map, so
				// setPresentationMode and the event listener never see a manager in the wrong
				// mode.
				result.setPresentationMode( presentationMode );
				presentationManagers.put(project, result);
			}
			
			return result;
		}
		
	}

}
