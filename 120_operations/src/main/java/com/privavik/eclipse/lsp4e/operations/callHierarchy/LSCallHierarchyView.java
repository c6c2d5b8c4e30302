package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import com.privavik.eclipse.codetogether.api.CoreServices;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4e.LanguageServerPlugin;
import com.privavik.eclipse.lsp4e.operations.callHierarchy.LSCallHierarchyActions.RefreshViewAction;
import com.privavik.eclipse.lsp4e.operations.callHierarchy.LSCallHierarchyActions.ToggleCallModeAction;
import org.eclipse.jdt.internal.ui.viewsupport.SelectionProviderMediator;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import com.privavik.eclipse.lsp4j.services.LanguageServer;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.OpenAndLinkWithEditorHelper;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Shows an advanced Call Hierarchy.
 */
public class LSCallHierarchyView extends ViewPart implements ISelectionChangedListener {

	/**
	 * Registered view ID; isThisView and findAndShowCallersView both rely on it, so it must stay
	 * equal to the view's ID in the plugin extension.
	 */
	public static final String ID = "com.privavik.eclipse.codetogether.ui.client.view.CallHierarchy"; //$NON-NLS-1$

	private static final String DIALOGSTORE_VIEWORIENTATION = "CallHierarchyViewPart.orientation"; //$NON-NLS-1$
	private static final String DIALOGSTORE_CALL_MODE = "CallHierarchyViewPart.call_mode"; //$NON-NLS-1$
	/**
	 * The stored key is this prefix followed by the orientation number, e.g.
	 * "CallHierarchyViewPart.ratio0", so each orientation keeps its own splitter ratio.
	 */
	private static final String DIALOGSTORE_RATIO = "CallHierarchyViewPart.ratio"; //$NON-NLS-1$

	static final int VIEW_ORIENTATION_VERTICAL = 0;
	static final int VIEW_ORIENTATION_HORIZONTAL = 1;
	static final int VIEW_ORIENTATION_SINGLE = 2;
	static final int VIEW_ORIENTATION_AUTOMATIC = 3;

	/**
	 * Mode One:
	 * <p>
	 * Shows the callers of a given method.
	 * </p>
	 */
	static final int CALL_MODE_CALLERS = 0;

	/**
	 * Mode Two:
	 * <p>
	 * Shows the callees of a given method.
	 * </p>
	 */
	static final int CALL_MODE_CALLEES = 1;
	/**
	 * Page indexes passed to showPage; anything other than PAGE_EMPTY shows the splitter.
	 */
	private static final int PAGE_EMPTY = 0;
	private static final int PAGE_VIEWER = 1;

	private final IDialogSettings fDialogSettings;
	private int fCurrentOrientation;

	private Label fNoHierarchyShownLabel;
	private PageBook fPagebook;

	/**
	 * Persists our selected orientation.
	 */
	private int fOrientation = VIEW_ORIENTATION_AUTOMATIC;

	/**
	 * Persists our selected call mode. This is an object state variable given that
	 * we may display both modes inside this very same window.
	 */
	private int fCurrentCallMode;

	/**
	 * The Roots of the current callees hierarchy shown, regardless of which one is
	 * displayed.
	 */
	private LSCallHierarchyElement[] fCalleeRoots;

	/**
	 * The Roots of the current callers hierarchy shown, regardless of which one is
	 * displayed.
	 */
	private LSCallHierarchyElement[] fCallerRoots;

	private IMemento fMemento;
	private CallHierarchySelectionProvider fSelectionProviderMediator;
	private LSCallLocationViewer fLocationViewer;
	private SashForm fHierarchyLocationSplitter;
	private Clipboard fClipboard;
	private ToggleCallModeAction[] fToggleCallModeActions;
	private RefreshViewAction fRefreshViewAction;
	private LSCallHierarchyViewer fCallHierarchyViewer;
	private boolean fShowCallDetails;
	private IPartListener2 fPartListener;
	private boolean fIsPinned;
	private LanguageServer fLanguageServer;
	private CallHierarchyPrepareParams fCallHierarchyPrepareParams;

	/**
	 * Dialog settings are fetched once here and shared by call mode, orientation and splitter
	 * ratio persistence.
	 */
	public LSCallHierarchyView() {
		fDialogSettings = LanguageServerPlugin.getDefault().getDialogSettings();
		fIsPinned = false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Order matters below: the viewers must exist before showPage clears the hierarchy viewer,
		// and makeActions must run before fillViewMenu, fillActionBars and initCallMode, which all
		// iterate fToggleCallModeActions.
		fPagebook = new PageBook(parent, SWT.NONE);

		createHierarchyLocationSplitter(fPagebook);

		createCallHierarchyViewer(fHierarchyLocationSplitter);

		createLocationViewer(fHierarchyLocationSplitter);

		fNoHierarchyShownLabel = new Label(fPagebook, SWT.TOP | SWT.LEFT | SWT.WRAP);
		fNoHierarchyShownLabel
				.setText("To display the call hierarchy, select one or more methods, classes, fields, or initializers, and select the 'Open Call Hierarchy' menu option.");

		// Runs before makeActions, so fRefreshViewAction is still null here; showPage checks for
		// that.
		showPage(PAGE_EMPTY);
		fSelectionProviderMediator = new CallHierarchySelectionProvider(
				new StructuredViewer[] { fCallHierarchyViewer, fLocationViewer });
		getSite().setSelectionProvider(fSelectionProviderMediator);

		fCallHierarchyViewer.initContextMenu(this::fillCallHierarchyViewerContextMenu, getSite(),
				fSelectionProviderMediator);

		fClipboard = new Clipboard(parent.getDisplay());
		makeActions();

		fillViewMenu();
		fillActionBars();
		initCallMode();
		restoreSplitterRatio();
		addPartListener();
	}

	@Override
	public void dispose() {
		if (fClipboard != null) {
			fClipboard.dispose();
		}
		// Detach from the page so closing or deactivating other parts no longer calls
		// saveViewSettings on a disposed view.
		if (fPartListener != null) {
			getViewSite().getPage().removePartListener(fPartListener);
			fPartListener = null;
		}
		super.dispose();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IShowInSource.class)
			return (T) getShowInSource();
		return super.getAdapter(adapter);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		fMemento = memento;
	}

	@Override
	public void saveState(IMemento memento) {
		// Once the part has been created nothing is written to the memento; view settings go to
		// the dialog settings through the part listener instead.
		if (fPagebook == null) {
			// part has not been created
			if (fMemento != null) // Keep the old state;
				memento.putMemento(fMemento);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent e) {
		if (e.getSelectionProvider() == fCallHierarchyViewer) {
			methodSelectionChanged(e.getSelection());
		}
	}

	@Override
	public void setFocus() {
		fPagebook.setFocus();
	}

	@Override
	public void showBusy(boolean busy) {
		super.showBusy(busy); // Be sure to call super.
		if (!busy) {
			getProgressService().warnOfContentChange();
		}
	}

	/**
	 * Find out the current displayed call view.
	 * 
	 * @return the roots of the currently shown call view mode (either callers or
	 *         callees).
	 */
	public LSCallHierarchyElement[] getCurrentElementWrappers() {
		// Returns the cached array as is, so it is null until updateView has computed the roots
		// for this mode.
		if (fCurrentCallMode == CALL_MODE_CALLERS) {
			return fCallerRoots;
		} else {
			return fCalleeRoots;
		}
	}

	/**
	 * Find out the current displayed call view.
	 * 
	 * @return the roots of the currently shown call view mode (either callers or
	 *         callees).
	 */
	public LSCallHierarchyElement[] getCurrentRoots() {
		if (fCurrentCallMode == CALL_MODE_CALLERS) {
			return fCallerRoots;
		} else {
			return fCalleeRoots;
		}
	}

	public LSCallHierarchyViewer getViewer() {
		return fCallHierarchyViewer;
	}

	/*
	 * External wrapper to force refresh.
	 */
	public void refresh() {
		// Clearing both caches makes the next updateView ask the language server again for
		// whichever mode is shown.
		this.setCalleeRoots(null);
		this.setCallerRoots(null);
		updateView();
	}

	public void setInputElements(CallHierarchyPrepareParams params, LanguageServer languageServer) {
		fLanguageServer = languageServer;
		fCallHierarchyPrepareParams = params;
		refresh();
	}

	public void setShowCallDetails(boolean show) {
		fShowCallDetails = show;
		showOrHideCallDetailsView();
	}

	/*
	 * Opens the call hierarchy view in the page of the given site; returns null if
	 * it could not be opened.
	 */
	static LSCallHierarchyView findAndShowCallersView(IWorkbenchPartSite site) {
		// Returns null when the view fails to open; the error is logged, so callers must check the
		// result.
		IWorkbenchPage workbenchPage = site.getPage();
		LSCallHierarchyView callersView = null;

		try {
			callersView = (LSCallHierarchyView) workbenchPage.showView(LSCallHierarchyView.ID);
		} catch (PartInitException e) {
			LanguageServerPlugin.logError(e);
		}
		return callersView;
	}

	void cancelJobs() {
		fCallHierarchyViewer.cancelJobs();
	}

	int getCallMode() {
		return fCurrentCallMode;
	}

	LanguageServer getLanguageServer() {
		return fLanguageServer;
	}

	boolean isPinned() {
		return fIsPinned;
	}

	/**
	 * Makes an action button toggled and updates the view accordingly.
	 * <p>
	 * This handler is also used by a number of action objects embedded into the UI
	 * both in the view's toolbar and in the view menu. Thus, the view will be
	 * updated if and only if the mode is changed; we assume that if the callback is
	 * invoked for the same mode, then there's not intended change.
	 * </p>
	 * <p>
	 * This is also used internally whenever we need to brute force the mode of the
	 * view.
	 * </p>
	 * 
	 * @param mode Switches the call view to callers when <code>0</code>; or callees
	 *             when <code>1</code>.
	 */
	void setCallMode(int mode) {
		// Repeating the current mode is a no-op, so nothing is persisted and the view is not
		// rebuilt.
		if (fCurrentCallMode != mode) {
			for (ToggleCallModeAction tcmaction : fToggleCallModeActions) {
				tcmaction.setChecked(mode == tcmaction.getMode());
			}
			fCurrentCallMode = mode;

			// Persisted right away so the next view instance restores it through initCallMode.
			fDialogSettings.put(DIALOGSTORE_CALL_MODE, mode);
			updateView();
		}
	}

	void setPinned(boolean pinned) {
		fIsPinned = pinned;
	}

	private void addPartListener() {
		fPartListener = new IPartListener2() {
			public void partActivated(IWorkbenchPartReference partRef) {
			}

			public void partBroughtToTop(IWorkbenchPartReference partRef) {
			}

			// Settings are saved on both close and deactivate, so a view that was never closed
			// still keeps its last ratio.
			public void partClosed(IWorkbenchPartReference partRef) {
				if (LSCallHierarchyView.this.isThisView(partRef)) {
					saveViewSettings();
				}
			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
				if (isThisView(partRef)) {
					saveViewSettings();
				}
			}

			public void partOpened(IWorkbenchPartReference partRef) {
			}

			public void partHidden(IWorkbenchPartReference partRef) {
			}

			public void partVisible(IWorkbenchPartReference partRef) {
			}

			public void partInputChanged(IWorkbenchPartReference partRef) {
			}
		};
		getViewSite().getPage().addPartListener(fPartListener);
	}

	/**
	 * Create the upper call hierarchy view.
	 * 
	 * @param parent The parent widget onto which we'll create the upper view. This
	 *               is probably a sash.
	 */
	private void createCallHierarchyViewer(Composite parent) {
		// The view listens to this viewer only; selectionChanged ignores events from the location
		// viewer.
		fCallHierarchyViewer = new LSCallHierarchyViewer(parent, this);
		fCallHierarchyViewer.addSelectionChangedListener(this);
	}

	private void createHierarchyLocationSplitter(Composite parent) {
		fHierarchyLocationSplitter = new SashForm(parent, SWT.NONE);
	}

	/**
	 * Creates a viewer showing all locations of occurrence of the currently
	 * selected method call in a hierarchy.
	 * 
	 * @param parent The parent widget, a splitter.
	 */
	private void createLocationViewer(Composite parent) {
		fLocationViewer = new LSCallLocationViewer(parent);
		fLocationViewer.initContextMenu(this::fillLocationViewerContextMenu, LSCallHierarchyView.ID, getSite());
	}

	private void fillActionBars() {

		IActionBars actionBars = getActionBars();
		IToolBarManager toolBar = actionBars.getToolBarManager();

		toolBar.add(fRefreshViewAction);
		for (ToggleCallModeAction fToggleCallModeAction : fToggleCallModeActions) {
			toolBar.add(fToggleCallModeAction);
		}
	}

	private void fillCallHierarchyViewerContextMenu(IMenuManager menu) {
	}

	private void fillLocationViewerContextMenu(IMenuManager menu) {
	}

	private void fillViewMenu() {
		IActionBars actionBars = getViewSite().getActionBars();
		IMenuManager viewMenu = actionBars.getMenuManager();

		viewMenu.add(new Separator());
		for (ToggleCallModeAction fToggleCallModeAction : fToggleCallModeActions) {
			viewMenu.add(fToggleCallModeAction);
		}
	}

	private IActionBars getActionBars() {
		return getViewSite().getActionBars();
	}

	/*
	 * We compute the roots of the method call hierarachy on demand.
	 */
	private LSCallHierarchyElement[] getCalleeRoots() {
		// Computed lazily and cached until refresh clears it; both modes issue the same prepare
		// request with the current params.
		if (fCalleeRoots == null) {
			LSCallHierarchyElementHandler handler = new LSCallHierarchyElementHandler(fLanguageServer);
			fCalleeRoots = handler.prepareCallHierarchy(fCallHierarchyPrepareParams);
		}
		return fCalleeRoots;
	}

	/*
	 * We compute the roots of the method call hierarachy on demand.
	 */
	private LSCallHierarchyElement[] getCallerRoots() {
		if (fCallerRoots == null) {
			LSCallHierarchyElementHandler handler = new LSCallHierarchyElementHandler(fLanguageServer);
			fCallerRoots = handler.prepareCallHierarchy(fCallHierarchyPrepareParams);
		}
		return fCallerRoots;
	}

	/*
	 * This will display a progress indicator next to the name of this view.
	 * 
	 * @return the progress service.
	 */
	private IWorkbenchSiteProgressService getProgressService() {
		IWorkbenchSiteProgressService progressService = null;
		Object siteService = getSite().getAdapter(IWorkbenchSiteProgressService.class);
		if (siteService != null) {
			progressService = (IWorkbenchSiteProgressService) siteService;
		}
		return progressService;
	}

	/*
	 * Provides a show-in context carrying the current selection of this view's
	 * viewers.
	 */
	private IShowInSource getShowInSource() {
		return new IShowInSource() {
			@Override
			public ShowInContext getShowInContext() {
				return new ShowInContext(null, fSelectionProviderMediator.getSelection());
			}
		};
	}

	/*
	 * Queries the dialog store for the last used call mode persisted.
	 */
	private void initCallMode() {
		int mode;
		try {
			mode = fDialogSettings.getInt(DIALOGSTORE_CALL_MODE);
			// Values outside 0..1 and unreadable values fall back to callers mode.
			if (mode < 0 || mode > 1)
				mode = 0;
		} catch (NumberFormatException ex) {
			mode = 0;
		}
		// setCallMode ignores a mode equal to the current one, and the field starts at 0, so
		// without this a restored callers mode would never check its toggle action or build the
		// view.
		fCurrentCallMode = -1; // forces the initial mode to be set
		setCallMode(mode);
	}

	/*
	 * Checks if the given view is this view.
	 *
	 * @param partRef the IWorkbenchPartReference.
	 * 
	 * @return <code>true</code> if this is the one; <code>false</code> otherwise.
	 */
	private boolean isThisView(IWorkbenchPartReference partRef) {
		if (!LSCallHierarchyView.ID.equals(partRef.getId())) {
			return false;
		}
		// The cast relies on the matching ID belonging to a view; two views match when both
		// secondary IDs are null or when they are equal.
		String partRefSecondaryId = ((IViewReference) partRef).getSecondaryId();
		String thisSecondaryId = getViewSite().getSecondaryId();
		if ((thisSecondaryId == null && partRefSecondaryId == null)
				|| (thisSecondaryId != null && thisSecondaryId.equals(partRefSecondaryId))) {
			return true;
		}
		return false;
	}

	private void makeActions() {
		fRefreshViewAction = new RefreshViewAction(this);

		// The helpers are not stored; they hook themselves onto their viewers as listeners.
		new CallHierarchyOpenEditorHelper(fLocationViewer);
		new CallHierarchyOpenEditorHelper(fCallHierarchyViewer);

		/*
		 * The callables of array are indexed by call mode.
		 */
		fToggleCallModeActions = new ToggleCallModeAction[] { new ToggleCallModeAction(this, CALL_MODE_CALLERS),
				new ToggleCallModeAction(this, CALL_MODE_CALLEES) };
	}

	/*
	 * Shows the call locations of a single selected hierarchy element, or clears
	 * the locations view otherwise.
	 */
	private void methodSelectionChanged(ISelection selection) {
		// Locations are shown only for exactly one selected hierarchy element; an empty selection,
		// several elements or any other type clears the lower pane.
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
			if (selectedElement instanceof LSCallHierarchyElement) {
				LSCallHierarchyElement methodWrapper = (LSCallHierarchyElement) selectedElement;
				revealElementInEditor(methodWrapper, fCallHierarchyViewer);
				updateLocationsView(methodWrapper);
			} else {
				updateLocationsView(null);
			}
		} else {
			updateLocationsView(null);
		}
	}

	/*
	 * If the upper window was resized, then this saves the new position of the
	 * boundary between the upper and lower windows.
	 */
	private void saveSplitterRatio() {
		if (fHierarchyLocationSplitter == null || fHierarchyLocationSplitter.isDisposed()) {
			return;
		}
		int[] weigths = fHierarchyLocationSplitter.getWeights();
		// Stored in thousandths of the total: weights {300, 700} give 300. Integer division
		// truncates, and only the first two children are used.
		int ratio = 1000 * weigths[0] / (weigths[0] + weigths[1]);
		String key = DIALOGSTORE_RATIO + fCurrentOrientation;
		fDialogSettings.put(key, ratio);
	}

	private void saveViewSettings() {
		saveSplitterRatio();
		fDialogSettings.put(DIALOGSTORE_VIEWORIENTATION, fOrientation);
	}

	private void setCalleeRoots(LSCallHierarchyElement[] calleeRoots) {
		fCalleeRoots = calleeRoots;
	}

	private void setCallerRoots(LSCallHierarchyElement[] callerRoots) {
		fCallerRoots = callerRoots;
	}

	/*
	 * Since one of the two sashed areas is hidden, this brings up the detailed
	 * bottom part or hides it, depending on the state variable that tells us if
	 * it's to be shown.
	 */
	private void showOrHideCallDetailsView() {
		if (fShowCallDetails) {
			// A null maximized control shows both panes; maximizing the tree hides the location
			// pane.
			fHierarchyLocationSplitter.setMaximizedControl(null);
		} else {
			fHierarchyLocationSplitter.setMaximizedControl(fCallHierarchyViewer.getControl());
		}
	}

	/**
	 * Brings the given page to the front.
	 * 
	 * @param page Which page to be shown.
	 */
	private void showPage(int page) {
		boolean isEmpty = page == PAGE_EMPTY;
		Control control = isEmpty ? (Control) fNoHierarchyShownLabel : (Control) fHierarchyLocationSplitter;
		if (isEmpty) {
			// The empty page also resets the description, tooltip, status line and tree contents
			// so no stale hierarchy remains.
			setContentDescription(""); //$NON-NLS-1$
			setTitleToolTip(getPartName());
			getViewSite().getActionBars().getStatusLineManager().setMessage(""); //$NON-NLS-1$
			getViewer().clearViewer();
		}
		fPagebook.showPage(control);
		if (fRefreshViewAction != null)
			fRefreshViewAction.setEnabled(!isEmpty);
	}

	/*
	 * An empty method stub.
	 */
	private void revealElementInEditor(Object elem, Viewer originViewer) {
	}

	/*
	 * Restores the last (user) persisted upper/lower window ratio.
	 */
	private void restoreSplitterRatio() {
		String key = DIALOGSTORE_RATIO + fCurrentOrientation;
		String ratio = fDialogSettings.get(key);
		if (ratio == null) {
			return;
		}
		// The stored value is per-mille of the first pane as written by saveSplitterRatio, e.g.
		// 300 gives weights {300, 700}.
		int intRatio = Integer.parseInt(ratio);
		fHierarchyLocationSplitter.setWeights(new int[] { intRatio, 1000 - intRatio });
	}

	/*
	 * Shows the call locations of the given element in the locations view (the
	 * lower part), or clears it when there are none.
	 * 
	 * @param elementWrapper the selected element, may be null
	 */
	private void updateLocationsView(LSCallHierarchyElement elementWrapper) {
		// A null element or null location list clears the pane rather than showing stale
		// locations.
		if ((elementWrapper != null) && (elementWrapper.getCallLocations() != null)) {
			fLocationViewer.setInput(elementWrapper.getCallLocations());
		} else {
			fLocationViewer.clearViewer();
		}
	}

	/*
	 * The view has changed in so many ways as to warrant a complete refresh.
	 */
	private void updateView() {
		// Both a language server and prepare params are needed; without either the empty page is
		// shown.
		if (fLanguageServer != null && fCallHierarchyPrepareParams != null) {
			showPage(PAGE_VIEWER);

			// Clearing the input first drops the old tree before the comparator and roots are
			// swapped.
			fCallHierarchyViewer.setInput(null); // clear
			if (fCurrentCallMode == LSCallHierarchyView.CALL_MODE_CALLERS) {
				// Callers are sorted by label; callees keep the order returned for them.
				fCallHierarchyViewer.setComparator(new ViewerComparator());
				fCallHierarchyViewer.setCallHierarchyElements(getCallerRoots());
			} else {
				fCallHierarchyViewer.setComparator(null);
				fCallHierarchyViewer.setCallHierarchyElements(getCalleeRoots());
			}
		} else {
			showPage(PAGE_EMPTY);
		}
	}

	private static class CallHierarchySelectionProvider extends SelectionProviderMediator {

		public CallHierarchySelectionProvider(StructuredViewer[] viewers) {
			super(viewers, null);
		}
	}

	/*
	 * Makes a distinction towards opening locations or wrapper elements.
	 */
	private final class CallHierarchyOpenEditorHelper extends OpenAndLinkWithEditorHelper {

		public CallHierarchyOpenEditorHelper(StructuredViewer viewer) {
			super(viewer);
		}

		/**
		 * Selection alone activates or links nothing; editors open only through the open gesture
		 * handled below.
		 */
		@Override
		protected void activate(ISelection selection) {
			// override intentionally left empty
		}

		@Override
		protected void linkToEditor(ISelection selection) {
			// override intentionally left empty
		}

		@Override
		protected void open(ISelection selection, boolean activate) {
			if (!(selection instanceof IStructuredSelection)) {
				return;
			}
			// Each selected object opens its own editor, so a multi-selection can open several.
			for (Object object : ((IStructuredSelection) selection)) {
				if (object instanceof LSCallHierarchyElement) {
					LSCallHierarchyElement element = (LSCallHierarchyElement) object;
					List<LSCallLocation> callLocations = element.getCallLocations();
					// A hierarchy element opens its first call location only; elements without
					// locations are skipped.
					if (callLocations != null && !callLocations.isEmpty()) {
						LSCallLocation firstLocation = callLocations.get(0);
						CallHierarchyItem itemToOpen = firstLocation.getLocationItem();
						CoreServices.instance().resolveRangeContext(itemToOpen);
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						LSPEclipseUtils.openInEditor(itemToOpen, page, firstLocation.getLocationRange());
					}
				} else if (object instanceof LSCallLocation) {
					LSCallLocation callLocation = (LSCallLocation) object;
					CallHierarchyItem itemToOpen = callLocation.getLocationItem();
					CoreServices.instance().resolveRangeContext(itemToOpen);
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					LSPEclipseUtils.openInEditor(itemToOpen, page, callLocation.getLocationRange());
				}
			}
		}
	}
}
