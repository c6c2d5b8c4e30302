/*
 * Shows the current workbench selection as a row of breadcrumb items, one per ancestor of the
 * input element as reported by the tree content provider. The input comes from the single selected
 * element of a view or the file of a file editor, and a workspace listener re-targets it when that
 * resource is deleted or moved. inputChanged disposes the old items and rebuilds the chain
 * root-first. The suppressInputChange and oldInput fields pin the input while an item's drop-down
 * is opening. The static refresh finds the viewer through data stored on the parent composite and
 * re-applies the visible/hidden state.
 */
package com.privavik.eclipse.meexplorer.breadcrumb;

import com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbModelManager;
import com.privavik.eclipse.meexplorer.navigator.ElementHandlerManager;
import com.privavik.eclipse.meexplorer.navigator.IElementHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.navigator.CommonViewerSorter;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.eclipse.ui.navigator.NavigatorContentServiceFactory;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;

/**
 * Selection comes only from the data objects of its items; the viewer keeps no widget selection of
 * its own.
 */
public class MEBreadCrumbViewer extends StructuredViewer implements ISelectionListener {

	final private static String BREADCRUMB_VIEWERID = "com.privavik.eclipse.meexplorer.menavigator.breadcrumb"; //$NON-NLS-1$
	final private static String BREADCRUMB_DROPDOWN_VIEWERID = "com.privavik.eclipse.meexplorer.menavigator.breadcrumb.dropdown"; //$NON-NLS-1$

	private Composite container;

	/**
	 * Items in path order, outermost ancestor first; the last entry is the input element itself.
	 */
	private ArrayList<BreadCrumbItem> breadCrumbItems;

	private IWorkbenchWindow activeWorkbenchWindow;

	private MToolControl breadcrumbCtrl;
	
	private IResourceChangeListener resourceChangeListener;
	
	/**
	 * Set after the first time the breadcrumb is shown, so the workspace root is used as a
	 * fallback input only once.
	 */
	private boolean isBCInitialized = false;	
	
	/**
	 * While true, inputChanged reverts any new input back to oldInput; cleared by shellOpened.
	 */
	private boolean suppressInputChange = false; 
	
    private Object oldInput; 
    
    /**
     * Filters taken from the drop-down content service and handed out to item drop-downs through
     * the getter.
     */
    private ViewerFilter[] dropDownViewerFilters;
   
    /**
     * Common label provider for the labels inside items, separate from the toolbar label provider
     * set on the viewer.
     */
    private ILabelProvider itemLabelProvider;
    
    private CommonViewerSorter bcViewerSorter;
    
    private INavigatorContentService contentService;
    
    private INavigatorContentService dropDownContentService;
    
	
	/**
	 * The steps run in order: the container and providers are created first, then the resource
	 * listener object, and only then handleSelectionListener. That last call may set the input at
	 * once, which needs the content provider, and it registers the listener object.
	 */
	public MEBreadCrumbViewer(IWorkbenchWindow activeWndw, MToolControl breadcrumb, Composite parent,
			int style) {
		this.activeWorkbenchWindow = activeWndw;
		this.breadcrumbCtrl = breadcrumb;
		breadCrumbItems = new ArrayList<BreadCrumbItem>();
		
		container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
		// A 100-column grid with no margins or spacing lays children side by side in one row.
		GridLayout gridLayout = new GridLayout(100,false);
		gridLayout.marginLeft = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		container.setLayout(gridLayout);

		INavigatorContentService service = NavigatorContentServiceFactory
				.INSTANCE.createContentService(
						BREADCRUMB_VIEWERID, this);
		contentService = service;
		String[] contentbindings = service.getVisibleExtensionIds();
		// If no navigator extensions are bound to the breadcrumb viewer id, the plain workbench
		// content provider supplies the parent chain instead.
		if (contentbindings.length > 0) {
			setContentProvider(service.createCommonContentProvider());
		}
		else {
			setContentProvider(new WorkbenchContentProvider());
		}
		setLabelProvider(new BreadCrumbToolbarLabelProvider(this));
		
		bcViewerSorter = new CommonViewerSorter();
		bcViewerSorter.setContentService(service);
		itemLabelProvider = service.createCommonLabelProvider();
		
		// This second service is used only to read visible filters for the drop-downs; it is
		// disposed together with the main one.
		INavigatorContentService dropDownService = NavigatorContentServiceFactory
				.INSTANCE.createContentService(
						BREADCRUMB_DROPDOWN_VIEWERID);
		dropDownContentService = dropDownService;
		dropDownViewerFilters = dropDownService.getFilterService().getVisibleFilters(true);
		
		createResourceChangeListener();
		handleSelectionListener();
		
		// give access to breadcrumb in parts composite
		parent.setData(BREADCRUMB_VIEWERID, this);
	}

	public CommonViewerSorter getBcViewerSorter() {
		return bcViewerSorter;
	}

	/**
	 * Create the resource change listener
	 */
	private void createResourceChangeListener() {
		// Reacts only to a delta at the current input's resource (direct or adapted). Deletion
		// moves the input to the nearest existing ancestor, and a move re-targets it to the new
		// path. Example: deleting /p/f/a.txt together with /p/f sets the input to /p.
		resourceChangeListener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				IResourceDelta delta = event.getDelta();
				if (delta == null) {
					return;
				}
				
				if (getInput() instanceof IResource ||
						getInput() instanceof IAdaptable) {
					IResource viewerinput = null;
					if (getInput() instanceof IResource) {
						viewerinput = (IResource)getInput();
					} else if (getInput() instanceof IAdaptable) {
						viewerinput = ((IAdaptable) getInput()).getAdapter(IResource.class);
					}
					if (viewerinput == null) {
						return;
					}
					// Changes to other resources, or to an input not in the delta, leave the
					// breadcrumb alone.
					final IResourceDelta resourseDelta = delta.findMember(viewerinput.getFullPath());
					if (resourseDelta == null) {
						return;
					}
					if (resourseDelta.getKind() == IResourceDelta.REMOVED) {
						// A removal without the MOVED_TO flag is treated as a deletion; with the
						// flag, the resource's moved-to path is followed.
						final boolean resourceDeleted = (IResourceDelta.MOVED_TO & resourseDelta.getFlags()) == 0;
						// Resource events may be delivered off the UI thread, and setInput
						// rebuilds SWT items, so the update is posted to the display thread.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (resourceDeleted) {
									IResource deletedResource = resourseDelta.getResource();
									if (deletedResource != null) {
										IResource parentResource = getParentResource(deletedResource);
										if (parentResource != null) {
											setInput(parentResource);
										}
									}
								}
								else {
									IResource newResource = ResourcesPlugin.getWorkspace().getRoot().findMember(resourseDelta.getMovedToPath());
									if (newResource != null) {
										setInput(newResource);
									}
								}
						  }});
					}
				}
			}			
		};	
	}
	
	/**
	 * Return the nearest existing parent resource
	 */
	private IResource getParentResource(IResource deletedResource) {
		// Recurses upward until an ancestor exists; returns null if the chain ends without one.
		IContainer parent = deletedResource.getParent();
		if(parent==null) {
			return null;
		}
		if(((IResource)parent).exists()) {
			return (IResource)parent;
		}
		return getParentResource((IResource)parent);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Any open drop-down is closed first, whether or not the input changes.
		closeDropDownViewers();
		Object inputtoSet = null;
		if (part instanceof ViewPart) {
			inputtoSet = getViewInput((IViewPart) part);			
		}
		// An editor part is checked after the view check, so a part that passes both uses the
		// editor's file.
		if (part instanceof IEditorPart) {
			inputtoSet = getEditorInput((IEditorPart)part);
		}
		// Parts that yield no element, such as a multi-selection or a non-file editor, keep the
		// current breadcrumb.
		if (inputtoSet != null && ! getControl().isDisposed()) {
			setInput(inputtoSet);		
		}
	}

	/**
	 * Return the selected resource in view
	 */
	private Object getViewInput(IViewPart part) {
		ISelectionProvider selectionProvider = part.getViewSite().getSelectionProvider();
		if (selectionProvider == null) {
			return null;
		}
		ISelection selection = selectionProvider.getSelection();
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		// Exactly one selected element is required; empty or multiple selections give null.
		Object selectionFromView = ((IStructuredSelection) selection).size() == 1 ? ((IStructuredSelection) selection).getFirstElement()
				: null;		
		return selectionFromView;
	}	
	
	/**
	 * Return the resource from the editor
	 */
	private Object getEditorInput(IEditorPart part) {
		IEditorInput editorInput = part.getEditorInput();
		if (editorInput instanceof FileEditorInput) {			
			return ((FileEditorInput) editorInput).getFile();
		}
		return null;
	}	
		
	/**
	 * Unhooks the selection and resource listeners, then disposes both providers and both content
	 * services.
	 */
	public void dispose() {
		activeWorkbenchWindow.getSelectionService().removePostSelectionListener(this);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		getLabelProvider().dispose();
		getContentProvider().dispose();
		itemLabelProvider.dispose();
		contentService.dispose();
		dropDownContentService.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#doFindInputItem(java.lang.Object)
	 */
	protected Widget doFindInputItem(Object element) {
		if (element == null) {
			return null;
		}
		// Only the current input, matched by identity or equals, can be found as the input item.
		if (element != getInput() && !element.equals(getInput())) {
			return null;
		}
		return doFindItem(element);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#doFindItem(java.lang.Object)
	 */
	protected Widget doFindItem(Object element) {
		if (element == null) {
			return null;
		}
		// Linear scan over the items matching the data by identity or equals; the first hit wins.
		for (Iterator iterator = breadCrumbItems.iterator(); iterator.hasNext();) {
			BreadCrumbItem breadCrumbItem = (BreadCrumbItem) iterator.next();
			if (breadCrumbItem.getData() == element || element.equals(breadCrumbItem.getData())) {
				return breadCrumbItem;
			}
		}
	    return null;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#doUpdateItem(org.eclipse.swt.widgets.Widget, java.lang.Object, boolean)
	 */
	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		// The fullMap flag is ignored; the item re-reads its own data.
		if (widget instanceof BreadCrumbItem) {
			BreadCrumbItem item = (BreadCrumbItem) widget;
			item.refresh();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#getSelectionFromWidget()
	 */
	protected List getSelectionFromWidget() {
		// The selection set in inputChanged is never read back from widgets.
		return Collections.EMPTY_LIST;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#internalRefresh(java.lang.Object)
	 */
	protected void internalRefresh(Object element) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#reveal(java.lang.Object)
	 */
	public void reveal(Object element) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#setSelectionToWidget(java.util.List, boolean)
	 */
	protected void setSelectionToWidget(List selectionHandle, boolean reveal) {		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.StructuredViewer#inputChanged(java.lang.Object, java.lang.Object)
	 */
	protected void inputChanged(Object input, Object oldInput) {
		// The second parameter shadows the oldInput field; the field is referenced below as
		// this.oldInput. An input equal to the previous one rebuilds nothing.
		if (input.equals(oldInput)) {
			return;
		}
		
		if (suppressInputChange) {
		    // While a drop-down is opening, any other input is undone by setting the remembered
		    // input again. That nested call returns at this check because its input is the
		    // remembered one.
		    if (input != this.oldInput) {
		        setInput(this.oldInput);
		    }
		    return;
		}
		closeDropDownViewers();
		
		IElementHandler elementHandler;
		// The first element handler that adapts the input replaces it; the workspace root is never
		// adapted.
		if ( ! (input instanceof IWorkspaceRoot)) {
			for (Iterator iterator = ElementHandlerManager.getInstance().getElementHandlerList().iterator(); iterator.hasNext();) {
				elementHandler =  (IElementHandler) iterator.next();
				Object adaptedElement = elementHandler.getAdaptedElement(input);
				if (adaptedElement != null) {
					input = adaptedElement;
					break;
				}
			}
		}
		
		ITreeContentProvider contentProvider = (ITreeContentProvider) getContentProvider();
		Object parent = contentProvider.getParent(input);		
		// An element without a parent (the top of the tree) returns before the old items are
		// disposed, so the previous breadcrumb stays visible.
		if (parent == null) {
			return;
		}
		
		if (input instanceof IResource) {
			IResource res = (IResource)input;
			// If the element or any ancestor is hidden, the breadcrumb is left unchanged.
			while (res != null) {
				if (res.isHidden()) {
					return;
				}
				res = res.getParent();
			}
		}
		
		// remove the listener so that the breadcrumb doesn't update itself for the selection change events
		activeWorkbenchWindow.getSelectionService().removePostSelectionListener(this);
		
		// dispose old items
		for (int i = 0; i < breadCrumbItems.size(); i++) {
			breadCrumbItems.get(i).dispose();
		}
		breadCrumbItems.clear();
		
		// The selection is set while the post-selection listener is detached, and the listener is
		// added back only after the rebuild and layout.
		setSelection(new StructuredSelection(input));
		buildItemChain(input);	
		
		// Hide separator for last item
		hideLastItemPathSeparator();
		// Packing resizes the container to the new set of items before the layout pass.
		container.pack();
		container.layout(true);
		activeWorkbenchWindow.getSelectionService().addPostSelectionListener(this);	
	}

	/**
	 * Hide the separator for last item
	 */
	private void hideLastItemPathSeparator() {
		// The last item has nothing after it, so its separator icon is hidden.
		if (breadCrumbItems.size() > 0)
		{
			BreadCrumbItem lastItem = breadCrumbItems.get(breadCrumbItems.size() -1);
			lastItem.getPathSeparatorIconLabel1().setVisible(false);
		}		
	}

	/**
	 * Build breadcrumb items
	 */
	private int buildItemChain(Object elem) {
		// check if we reached workspace root. We cannot ask input == workspace root since we may have input
		// from other content providers (than workbench content provider)
		if (elem == null) {
			return 0;
		}
		
		// Recursing on the parent before creating this element's item adds items outermost first.
		// The top element, whose parent is null, gets no item. Example: with parents
		// a.txt→f→p→top, items p, f, a.txt are created and 3 is returned.
		ITreeContentProvider contentProvider = (ITreeContentProvider) getContentProvider();
		Object parent = contentProvider.getParent(elem);
		int index = buildItemChain(parent);
		
		// check if we reached workspace root. We cannot ask parent == workspace root since we may have input
		// from other content providers (than workbench content provider)
		if (parent == null) {
			return 0;
		}
		
		BreadCrumbItem item = createItem(elem);	
		item.setItemLabelProvider(itemLabelProvider);
		item.setItemContentProvider(contentProvider);
		item.refresh();		
		return index + 1;
	}

	/**
	 * Create the BreadCrumbItem
	 */
	private BreadCrumbItem createItem(Object elem) {
		// The element is stored as the item's data, which doFindItem later matches against.
		Object elementToSet = elem;		
		BreadCrumbItem item = new BreadCrumbItem(container, this);
		item.setData(elementToSet);
		breadCrumbItems.add(item);
		return item;
	}	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getControl()
	 */
	public Control getControl() {
		return container;
	}

	/**
	 * Load the drop down viewer for last item
	 */
	public void openLastItemDropDownViewer() {
		if (breadCrumbItems.size() > 0)
		{
			// The item is selected and its selection handler run; a true result pins the current
			// input until shellOpened clears it.
			BreadCrumbItem lastItem = breadCrumbItems.get(breadCrumbItems.size() -1);
			lastItem.updateItemSelection();
			if (lastItem.handleBreadCrumbItemSelection())
			{
	             suppressInputChange = true;
	             oldInput = getInput();
			}
		}				
	}

	/**
	 * Shell for drop down viewer is opened. Handle accordingly
	 */
	public void shellOpened() {
		// Ends the input pinning started in openLastItemDropDownViewer.
		suppressInputChange = false;		
	}

	/**
	 * Selection from drop down viewer
	 */
	public void handleDropDownViewerSelection(Object selectedNode) {
		// The chosen node becomes the input, and the new last item's drop-down is opened so
		// browsing can continue one level deeper.
		setInput(selectedNode);
		openLastItemDropDownViewer();
	}
   
	@Override
	protected void handleDispose(DisposeEvent event) {
        // The resource listener is removed here too, so widget disposal unhooks it even if
        // dispose() is never called.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
        
        /*
         * Super implementation disposes the content and label providers.
         */
        super.handleDispose(event);        
    }


	private void handleSelectionListener() {
		// Visibility comes from the model manager for this tool control. The method may run again
		// through the static refresh to switch between shown and hidden.
		boolean toggleState = BreadCrumbModelManager.getInstance().getIsBreadcrumbVisible(breadcrumbCtrl);
		if (toggleState) {
			activeWorkbenchWindow.getSelectionService().addPostSelectionListener(this);
			((BreadCrumbToolbarLabelProvider)getLabelProvider()).registerLabelProvListener(true);
			// set the selected element from project explorer or
			// else set the workspace as input
			if (isBCInitialized == false && 
					(activeWorkbenchWindow.getSelectionService().getSelection() == null ||
					 activeWorkbenchWindow.getSelectionService().getSelection().isEmpty())) {
				setInput(ResourcesPlugin.getWorkspace().getRoot());
			}
			else {
				selectionChanged(activeWorkbenchWindow.getActivePage().getActivePart(), activeWorkbenchWindow.getSelectionService().getSelection());
			}
			isBCInitialized = true;
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// Only POST_CHANGE events are delivered, after the workspace tree has settled.
			workspace.addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		}
		else {
			activeWorkbenchWindow.getSelectionService().removePostSelectionListener(this);
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			workspace.removeResourceChangeListener(resourceChangeListener);
			((BreadCrumbToolbarLabelProvider)getLabelProvider()).registerLabelProvListener(false);
			// When hidden, the listeners are detached and any open drop-down is closed.
			closeDropDownViewers();
		}
		// Re-laying out the shell makes the window pick up the changed visibility.
		activeWorkbenchWindow.getShell().layout(true);
	}

	/**
	 * @return the breadCrumbItems
	 */
	public ArrayList<BreadCrumbItem> getBreadCrumbItems() {
		return breadCrumbItems;
	}
	/**
	 * Close the dropdown of all breadcrumb items
	 */
	public void closeDropDownViewers() {
		for (int i = 0; i < breadCrumbItems.size(); i++) {
		   // Only drop-downs whose shell is still alive are closed and disposed; items without one
		   // are skipped.
		   BreadCrumbItemDropDownViewer dropdown = breadCrumbItems.get(i).getDropDownViewer();
		   if (dropdown != null && !dropdown.getShell().isDisposed()) {
			   dropdown.getShell().close();
			   dropdown.getShell().dispose();
		   }
		}
	}

	/**
	 * @return the container
	 */
	public Composite getContainer() {
		return container;
	}

	/**
	 * @return the activeWorkbenchWindow
	 */
	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return activeWorkbenchWindow;
	}


	/**
	 * @return the dropDownViewerFilters
	 */
	public ViewerFilter[] getDropDownViewerFilters() {
		return dropDownViewerFilters;
	}


	/**
	 * Refresh the ME Breadcrumb
	 * @param breadcrumb
	 */
	public static void refresh(MToolControl breadcrumb) {
		// Reads the viewer the constructor stored under the same key with setData; a widget
		// without such data makes this a no-op.
		Object viewer = ((Control)breadcrumb.getWidget()).getData(BREADCRUMB_VIEWERID);
		if (viewer instanceof MEBreadCrumbViewer) {
			((MEBreadCrumbViewer)viewer).handleSelectionListener();			
		}
	}
}
