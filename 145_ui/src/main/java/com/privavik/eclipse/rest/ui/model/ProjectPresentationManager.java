/*
 * Builds the REST Explorer content for a project and reports presentation changes to a single
 * listener. Each model root gets a lazily created ModelPresentationManager, and each presentation
 * node is wrapped once per base URI in a RestUIModelElement. Model events and manager callbacks go
 * to one background job. The job collects changed elements in a set and later hands them to the
 * listener as one batch. A null entry in that set marks a full refresh.
 */
package com.privavik.eclipse.rest.ui.model;

import com.privavik.eclipse.rest.IRestModelChangeListener;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.events.AbstractRestEvent;
import com.privavik.eclipse.rest.events.RestModelRootEvent;
import com.privavik.eclipse.rest.model.IRestModel;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.ui.RestUiPlugin;
import com.privavik.eclipse.rest.ui.explorer.CustomTextNode;
import com.privavik.eclipse.rest.ui.model.internal.ModelPresentationManager;
import com.privavik.eclipse.rest.ui.model.internal.ModelPresentationNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StyledString;

public class ProjectPresentationManager implements IRestModelChangeListener {

	/**
	 * Placeholder shown after the real elements while any model's content is still loading.
	 */
	public static final CustomTextNode LOADING_NODE;
	
	static {
		LOADING_NODE = new CustomTextNode( null, new StyledString("Loading content..."), RestUiPlugin.getDefault().getImage( "icons/loading.png" ) ); //$NON-NLS-1$
	}

	/**
	 * Shared by every ModelPresentationManager this class creates, so all change notifications are
	 * merged in one queue.
	 */
	private ModelNotificationsJob modelNotificationsJob = new ModelNotificationsJob();

	/**
	 * One manager per model root, created on first use; the map itself is the lock for reads,
	 * creation and mode changes.
	 */
	private Map<IRestModelRoot, ModelPresentationManager> presentationManagers = new HashMap<IRestModelRoot, ModelPresentationManager>();

	private IRestProject project;

	/**
	 * Listener to be notified when the presentation of REST API changes in the project.
	 */
	private IProjectPresentationChangeListener listener;

	/**
	 * Stays null until setPresentationMode is called; each newly created manager receives whatever
	 * value is current at that moment.
	 */
	private PresentationMode presentationMode;
	
	/**
	 * Cache base URIs for all model roots of all models managed by this manager.
	 */
	private Map<IRestModelRoot, List<String>> cachedBaseURIs = new HashMap<IRestModelRoot, List<String>>();
	
	public static final String PRESENTATION_ISTREEMODE = "PresentationIsTreeMode";

	public ProjectPresentationManager( IRestProject project, IProjectPresentationChangeListener listener ) {
		this.project = project;
		this.listener = listener;
	}

	/**
	 * The loading node is added if the project reports missing models or any model root has no
	 * presentation yet.
	 */
	public Object[] getProjectPresentation() {
		List<Object> result = new ArrayList<Object>();

		boolean allLoaded = project.allModelsLoaded();
		for( IRestModel model : project.getModels() ) {
			boolean modelLoaded = loadModelElements( model, result );
			allLoaded &= modelLoaded;
		}

		if( !allLoaded )
			result.add( LOADING_NODE );

		return result.toArray();
	}

	/**
	 * Only the first model whose source file equals the given file is used. If no model matches,
	 * the result is just the loading node while the project is still loading, or empty once it is
	 * loaded.
	 */
	public Object[] getFilePresentation( IFile file ) {
		IRestModel found = null;
		boolean addLoading = !project.allModelsLoaded();

		for( IRestModel model : project.getModels() ) {
			if( file.equals( model.getSourceFile() ) ) {
				found = model;
				break;
			}
		}

		List<Object> result = new ArrayList<Object>();
		if( found != null ) {
			// Replaces the project-wide flag, so for a matched file only that model's own loading
			// state decides whether the placeholder appears.
			addLoading = !loadModelElements(found, result);
			
			// Sorts by toString, i.e. "baseURI/path" ignoring case, so the same node under
			// different base URIs is ordered by base URI.
			Collections.sort( result, new Comparator<Object>() {
				@Override
				public int compare( Object o1, Object o2 ) {
					return o1.toString().compareToIgnoreCase( o2.toString() );
				}
			} );
		}

		if( addLoading ) {
			result.add( LOADING_NODE );
		}

		return result.toArray();
	}

	/**
	 * Returns {@code true} if model content and its presentation was loaded completely.
	 */
	private boolean loadModelElements( IRestModel model, List<Object> result ) {
		boolean allLoaded = true;
		for( IRestModelRoot modelRoot : model.getModelRoots() ) {
			
			ModelPresentationManager modelMan = getModelPresentationManager( modelRoot );
			List<ModelPresentationNode> presentation = modelMan.getPresentation();
			if (presentation == null) {
				//this can happen if content was not loaded yet for a model - proceed to the next one
				allLoaded = false;
				continue;
			}
			List<String> baseURIs = new ArrayList<String>(modelRoot.getBaseURIs());
			// A root without base URIs still shows its nodes once, with a null base URI.
			if (baseURIs==null || baseURIs.isEmpty()) {
				baseURIs = Collections.singletonList((String) null); 
			}
			// The notification job reads this cache to build changed elements with the same base
			// URIs the tree was filled with.
			synchronized(cachedBaseURIs) {
				cachedBaseURIs.put(modelRoot, baseURIs);
			}
			for (String baseURI : baseURIs) {
				for (ModelPresentationNode node: presentation) {
					result.add( new RestUIModelElement( modelMan.getPresentationMode(), node, modelRoot, baseURI ) );
				}
			}
		}
		
		return allLoaded;
	}

	private ModelPresentationManager getModelPresentationManager( IRestModelRoot model ) {
		synchronized( presentationManagers ) {
			ModelPresentationManager manager = presentationManagers.get( model );
			if( manager == null ) {
				manager = new ModelPresentationManager( modelNotificationsJob );
				manager.setPresentationMode( presentationMode );
				manager.setModel( model );
				presentationManagers.put( model, manager );
			}
			
			return manager;
		}
	}

	/**
	 * Setting the current mode again is ignored; otherwise the new mode is pushed to every
	 * existing manager while the map lock is held.
	 */
	public void setPresentationMode( PresentationMode mode ) {
		synchronized( presentationManagers ) {
			if( mode == presentationMode ) return;
			
			presentationMode = mode;
			for( ModelPresentationManager manager : presentationManagers.values() ) {
				manager.setPresentationMode( presentationMode );
			}
		}
	}

	@Override
	public void restModelChanged( AbstractRestEvent restEvent ) {
		switch( restEvent.getType() ) {
		
		case MODEL_ADDED:
		case MODEL_REMOVED:
		case MODEL_ROOTS_LIST_CHANGED:
			modelNotificationsJob.presentationChanged( presentationMode, null, null );
			break;
			
		case MODEL_ROOT_STRUCTURE_CHANGED:
			IRestModelRoot changedRoot = ((RestModelRootEvent)restEvent).getRestModelRoot();
			getModelPresentationManager( changedRoot ).setModel( changedRoot );
			break;
			
		case MODEL_ROOT_BASE_URI_CHANGED:
			changedRoot = ((RestModelRootEvent)restEvent).getRestModelRoot();
			modelNotificationsJob.presentationChanged( presentationMode, changedRoot, null );
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Merges notifications from any thread into changedNodesSet and delivers them from its own
	 * run. Elements that are equal collapse in the set, so repeated reports of one node are sent
	 * only once.
	 */
	private class ModelNotificationsJob extends Job implements ModelPresentationManager.IModelPresentationChangeListener {
		private Set<IRestUIModelElement> changedNodesSet = new HashSet<IRestUIModelElement>();
		
		public ModelNotificationsJob() {
			super( "REST UI Model Notifications Job" );
			setSystem( true );
		}
		
		@Override
		public void presentationChanged( PresentationMode mode, IRestModelRoot modelRoot, List<ModelPresentationNode> changedNodes ) {
			synchronized( changedNodesSet ) {
				// A null root or node list clears the pending items and leaves only the null
				// marker, so later specific changes are swallowed by the full refresh.
				if (changedNodes==null || modelRoot==null) {
					changedNodesSet.clear();
					changedNodesSet.add( null );
				} else {
					List<String> baseURIs;
					synchronized(cachedBaseURIs) {
						baseURIs = cachedBaseURIs.get(modelRoot);
					}
					// A root whose base URIs were never cached has never been shown, so no
					// matching elements can be built and a full refresh is requested instead.
					if (baseURIs!=null) {
						for (ModelPresentationNode node : changedNodes) {
							for (String baseURI: baseURIs) {
								changedNodesSet.add( new RestUIModelElement( mode, node, modelRoot, baseURI ) );
							}
						}
					} else {
						changedNodesSet.clear();
						changedNodesSet.add( null );
					}
				}
				
				// The 50 ms delay lets further changes gather in the set before one run delivers
				// them.
				schedule( 50 );
			}
		}

		@Override
		protected IStatus run( IProgressMonitor monitor ) {
			List<IRestUIModelElement> changedNodes;
			
			// The set is copied and cleared under its lock, but the listener is called outside it,
			// so new notifications are not blocked while the listener runs.
			synchronized( changedNodesSet ) {
				if (changedNodesSet.contains( null )) {
					changedNodes = null;
				} else {
					changedNodes = new ArrayList<IRestUIModelElement>( changedNodesSet );
				}
				changedNodesSet.clear();
			}
			
			listener.projectPresentationChanged( changedNodes );
			
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Lightweight wrapper that is created anew by every accessor. Identity depends only on the
	 * node and the base URI, which lets freshly built instances match the elements already shown.
	 */
	private class RestUIModelElement implements IRestUIModelElement {
		
		private String baseURI;
		private ModelPresentationNode node;
		private PresentationMode mode;
		private IRestModelRoot modelRoot;

		public RestUIModelElement( PresentationMode mode, ModelPresentationNode node, IRestModelRoot modelRoot, String baseURI ) {
			this.baseURI = baseURI;
			this.node = node;
			this.mode = mode;
			this.modelRoot = modelRoot;
		}

		@Override
		public String getModelProviderType() {
			return modelRoot.getModelProvider().getType();
		}

		@Override
		public String getBaseURI() {
			return baseURI;
		}

		/**
		 * Each child inherits this element's mode, root and base URI, so a subtree never mixes
		 * base URIs.
		 */
		@Override
		public Collection<RestUIModelElement> getChildren() {
			Collection<ModelPresentationNode> children = node.getChildren();
			if( children.isEmpty() )
				return Collections.emptyList();
			
			List<RestUIModelElement> result = new ArrayList<RestUIModelElement>();
			for( ModelPresentationNode child : children )
				result.add( new RestUIModelElement( mode, child, modelRoot, baseURI ) );
			return result;
		}

		@Override
		public IRestModelRoot getModelRoot() {
			return modelRoot;
		}

		@Override
		public IRestModelElement getModelElement() {
			return node.getModelElement();
		}
		
		@Override
		public List<? extends IRestModelElement> getModelElements() {
			return node.getModelElements();
		}

		@Override
		public IRestUIModelElement getParent() {
			ModelPresentationNode parent = node.getParent();
			return parent==null ? null : new RestUIModelElement( mode, parent, modelRoot, baseURI );
		}

		@Override
		public String getPath() {
			return node.getPath();
		}
		
		@Override
		public String toString() {
			// For example, base URI "api" and path "users" give "api/users"; a null base URI gives
			// "null/users".
			return baseURI+"/"+getPath();
		}
		
		@Override
		public int hashCode() {
			// Hashing only the node stays consistent with equals, because equal elements always
			// share an equal node.
			return node.hashCode();
		}
		
		@Override
		public boolean equals( Object obj ) {
			if (obj instanceof RestUIModelElement) {
				RestUIModelElement el = (RestUIModelElement) obj;
				// The base URIs are compared null-safely; mode and model root take no part in
				// equality.
				return (el.baseURI==baseURI || (el.baseURI!=null && el.baseURI.equals(baseURI))) && node.equals( el.node );
			}
			
			// Falls back to Object identity; because obj is not this class here, the result is
			// always false.
			return super.equals( obj );
		}
	}
}
