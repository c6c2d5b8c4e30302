/*
 * Provides a Common Navigator view whose tree also shows chosen dot-resources, with a search
 * filter row above the tree and a filter history kept across sessions. createPartControl lays out
 * the search field, a filtering status row and the viewer. It then builds the search handler,
 * loads saved history into the handler's map, and only after that initializes the handler's filter
 * controls. saveState writes that same map back as "filter_history" children. The viewer subclass
 * re-adds hidden dot-entries when a package.json exists at the project root or next to the entry.
 * Double-clicks on closed projects run the open-project command, and show reveals a context's
 * selection or input.
 */
package com.privavik.eclipse.meexplorer.navigator;

import com.privavik.eclipse.core.ui.util.SearchTextControl;
import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.MEExplorerSearchConstants;
import com.privavik.eclipse.meexplorer.SearchPatternData;
import com.privavik.eclipse.meexplorer.actions.MENavigatorSearchHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.LinkHelperService;
import org.eclipse.ui.part.ShowInContext;

/**
 * View part for ME explorer
 */
public class MENavigator extends CommonNavigator implements
        MEExplorerSearchConstants {
    /** View Id */
    public static final String VIEW_ID = "com.privavik.eclipse.meexplorer.MENavigator"; //$NON-NLS-1$
    /** Navigator Search Handler */
    private MENavigatorSearchHandler meNavigatorSearchHandler;
    /** secondary search filter control */
    private SearchTextControl searchControl;
    /** root node mode */
    private int rootMode;
    /** current working set label */
    private String workingSetLabel;

    /**
     * Custom CommonViewer in charge of hide all invisible files but "important" dot-files/folders 
     */
    private static class MECommonViewer extends CommonViewer {
        public MECommonViewer(String aViewerId, Composite aParent, int aStyle) {
            super(aViewerId, aParent, aStyle);
        }

        /**
         * Starts from the children that pass the normal filters, then appends raw children whose
         * name starts with '.', that were filtered out, are not in the skip list, and belong to a
         * project with package.json at its root or in the entry's parent folder. Example: raw
         * [.eslintrc, src, .project] and filtered [src], with a root package.json, give [src,
         * .eslintrc]; .project stays hidden.
         */
        protected Object[] getFilteredChildren(Object parent) {
            // filter all the invisible stuff
            Object[] elements = getRawChildren(parent); // if no filters are
            // applied
            Object[] filtered = super.getFilteredChildren(parent);
            // Without raw children there is nothing to re-add, so the standard filtered result is
            // returned unchanged.
            if (elements == null)
                return filtered;
            // A mutable copy is needed because Arrays.asList is fixed-size and elements are
            // appended below.
            List<Object> candidates = new ArrayList<Object>(Arrays
                    .asList(filtered));
            for (Object element : elements) {
                IResource resource = getResource(element);
                // The contains check uses equals, so an entry that is already visible is never
                // added a second time.
                if (resource != null && resource.getName().charAt(0) == '.' && !candidates.contains(element) && !shouldSkipResource(resource.getName())) {
                    // show dot-resources when the project or the parent folder has a package.json
                    IProject project = resource.getProject();
                    if (project != null) {
                        // The project root is checked first, and the parent folder is consulted
                        // only when the root has no package.json.
                        IFile packageJson = project.getFile("package.json"); //$NON-NLS-1$
                        if (packageJson != null && packageJson.exists()) {
                            candidates.add(element);
                        } else {
                            // For a resource directly under the project, the parent is the project
                            // itself, so this looks at the same file as above.
                            packageJson = resource.getParent().getFile(new Path("package.json")); //$NON-NLS-1$
                            if (packageJson != null && packageJson.exists())
                                candidates.add(element);
                        }
                    }
                }
            }
            // Re-added entries come after the filtered ones, in raw-child order.
            return candidates.toArray(new Object[candidates.size()]);
        }
        
        /**
         * Exact, case-sensitive name matches: these four dot-resources stay hidden even next to a
         * package.json.
         */
        private boolean shouldSkipResource(String name) {
            // these ones shouldn't be displayed
            if (name.equals(".project") //$NON-NLS-1$
              || name.equals(".settings") //$NON-NLS-1$
              || name.equals(".gitignore") //$NON-NLS-1$
              || name.equals(".classpath") //$NON-NLS-1$
            ) {
                return true;
            }
            return false;
        }
        
        /**
         * Returns the element itself for resources, or its IResource adaptation for elements an
         * element handler accepts, and otherwise null so the caller skips the element.
         */
        private IResource getResource(Object element) {
            if (accept(element)) {
                return element instanceof IResource ? (IResource) element 
                        : getAdaptedResource(element);
            }
            return null;
        }
       
        private IResource getAdaptedResource(Object element) {
            // Checks weather resource can be adapted from the given element
            // to the resource. 
            if (element instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable) element;
                // getAdapter may return null or a non-resource object, and the instanceof check
                // rejects both.
                Object adapter = adaptable.getAdapter(IResource.class);
                if (adapter instanceof IResource) {
                    return (IResource) adapter;
                }
            }
            return null;
        }
        
        /**
         * Non-resource elements count only when some handler from ElementHandlerManager accepts
         * them for filename filtering, and the first accepting handler ends the search.
         */
        private boolean accept(Object element) {
            // Resources are always accepted
            if (element instanceof IResource) {
                return true;
            }
            // Checks each non-file type element handler to see if 
			// it accepts the element to be used in file name filter
            for (IElementHandler elementHandler : ElementHandlerManager.getInstance().getElementHandlerList()) {
                if (elementHandler.acceptElementForFilenameFilter(element))
                    return true;
            }
            return false;
        }
        
    }

    @Override
    public void init(IViewSite aSite, IMemento aMemento)
            throws PartInitException {
        super.init(aSite, aMemento);
    }

    @Override
    public void saveState(IMemento aMemento) {
        // Stores the memento in the inherited field, so the history is written into the same
        // instance the superclass then saves to.
        memento = aMemento;
        saveSearchFilterHistory();
        super.saveState(aMemento);
    }

    /**
     * Saves the search history (pattern strings) into the memento instance of View
     * Persists the search pattern strings using Memento mechanism so that the state of search 
     * history and filter features will be restored when user opens the session.  
     */
    private void saveSearchFilterHistory() {
        // The handler is created in createPartControl, so if the control was never built, no
        // history is written.
        if (meNavigatorSearchHandler != null) {
            Map<String, SearchPatternData> filterSearchPatternDataHistory = meNavigatorSearchHandler.getFilterSearchPatternDataHistory();
            Iterator<SearchPatternData> iterator = filterSearchPatternDataHistory.values().iterator();
            while (iterator.hasNext()) {
                SearchPatternData searchPatternData = iterator.next();
                // Each entry becomes a child keyed by its pattern string, which
                // restoreSearchFilterHistoryState reads back through getID, and four booleans
                // carry the search options.
                IMemento child = memento.createChild("filter_history", searchPatternData.getPatternString());//$NON-NLS-1$
                child.putBoolean("filtermode", searchPatternData.isFileContentSearchMode());//$NON-NLS-1$
                child.putBoolean("regex", searchPatternData.isRegExpressionEnabled());//$NON-NLS-1$
                child.putBoolean("casesensitive", searchPatternData.isCaseSensitiveEnabled());//$NON-NLS-1$
                child.putBoolean("folderexcludefilterstate", searchPatternData.isFolderExcludeFilter());//$NON-NLS-1$
            }
        }
    }

    @Override
    protected CommonViewer createCommonViewerObject(Composite aParent) {
        // Allows multi-selection and shows both scrollbars.
        return new MECommonViewer(getViewSite().getId(), aParent, SWT.MULTI
                | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    @Override
    public void createPartControl(Composite aParent) {
        // A two-column grid with no margins or vertical gaps, in which the search field and the
        // tree both span the two columns.
        GridLayout gridlayout = new GridLayout(2, false);
        gridlayout.marginHeight = 0;
        gridlayout.marginWidth = 0;
        gridlayout.verticalSpacing = 0;
        aParent.setLayout(gridlayout);

        // Filter text search text control
        searchControl = new SearchTextControl(aParent, SWT.SEARCH);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, false,
                2, 1);
        data.horizontalIndent = 5;
        searchControl.setLayoutData(data);

        // The status row sits between the search field and the tree and is handed to the search
        // handler below.
        FilteringStatusComposite filterControl = new FilteringStatusComposite();
        filterControl.createContents(aParent);

        // Content Composite for Viewer
        Composite treeViewerComposite = new Composite(aParent, SWT.NONE);
        data = new GridData(GridData.FILL, GridData.FILL, true, true);
        data.horizontalSpan = 2;
        treeViewerComposite.setLayoutData(data);
        treeViewerComposite.setLayout(new FillLayout());
        // The superclass builds the viewer inside this fill-layout composite, so getCommonViewer
        // is usable only after this call.
        super.createPartControl(treeViewerComposite);
        aParent.layout();

        // Init. navigator search handler
        meNavigatorSearchHandler = new MENavigatorSearchHandler(aParent,
                getCommonViewer(), filterControl, searchControl);
        // Must run after the handler exists and before initializeFilterControls, so the controls
        // start from the restored history.
        restoreSearchFilterHistoryState();
        // Phase 2 of controls initialization, requires handler to be initialized
        meNavigatorSearchHandler.initializeFilterControls();
        activateContext();
    }

    /**
     * Restores the search history from the stored memento state. Restores the
     * history of SearchPatternData which has all the details of search pattern
     * state, such as case insensitive etc.
     */
    private void restoreSearchFilterHistoryState() {
        // Without saved state, the handler's history map is left as the handler created it.
        if (memento != null) {
            Map<String, SearchPatternData> filterSearchPatternDataHistory = meNavigatorSearchHandler.getFilterSearchPatternDataHistory();
            // The map is cleared first, so restored entries replace the current contents instead
            // of merging with them.
            filterSearchPatternDataHistory.clear();
            IMemento[] children = memento.getChildren("filter_history");//$NON-NLS-1$
            for (IMemento child : children) {
                String patternString = child.getID();
                boolean isFileContentSearchMode = false;
                boolean regExpressionEnableState = false;
                boolean caseSensitiveEnableState = false;
                boolean isFolderExcludeFilter = false;
                // A missing key makes getBoolean return null and booleanValue throw. Flags read
                // before that point keep their values, and the rest stay false.
                try {
                    isFileContentSearchMode = child.getBoolean("filtermode").booleanValue();//$NON-NLS-1$
                    regExpressionEnableState = child.getBoolean("regex").booleanValue();//$NON-NLS-1$
                    caseSensitiveEnableState = child.getBoolean("casesensitive").booleanValue();//$NON-NLS-1$
                    isFolderExcludeFilter = child.getBoolean("folderexcludefilterstate").booleanValue();//$NON-NLS-1$
                } catch (Exception e) {
                    // do nothing if there is some problem while retreiving
                }
                // Entries are keyed by pattern string, so children with duplicate IDs collapse
                // into the last one read.
                filterSearchPatternDataHistory.put(patternString,
                        new SearchPatternData(patternString,
                                isFileContentSearchMode,
                                regExpressionEnableState,
                                caseSensitiveEnableState, isFolderExcludeFilter));
            }
        }
    }

    /**
     * Returns the MENavigatorSearchHandler instance.
     * 
     * @return MENavigatorSearchHandler instance
     */
    public MENavigatorSearchHandler getMENavigatorSearchHandler() {
        return meNavigatorSearchHandler;
    }

    /**
     * First tries the context's structured selection and succeeds if the viewer ends up with a
     * selection. Otherwise it reveals the input, preferring the link helper's selection for editor
     * inputs. Returns false only for a null context, or when the selection selects nothing and the
     * input is null.
     */
    public boolean show(ShowInContext context) {
        if (context == null) {
            return false;
        }
        ISelection selection = context.getSelection();
        if (selection != null && !selection.isEmpty()
                && selection instanceof IStructuredSelection) {
            selectReveal(selection);
            // selectReveal can leave the viewer empty when the elements are not in the tree, and
            // this check lets the input fallback run.
            if (!getCommonViewer().getSelection().isEmpty()) {
                return true;
            }
        }

        // Fall back to revealing the context input
        Object input = context.getInput();
        if (input != null) {
            if (input instanceof IEditorInput) {
                // Attempt to get a better selection for the input.
                LinkHelperService lhs = getLinkHelperService();
                selection = lhs.getSelectionFor((IEditorInput) input);
                if (selection != null && !selection.isEmpty()) {
                    selectReveal(selection);
                    return true;
                }
            }

            // Any non-null input is reported as shown, even if revealing it selects nothing.
            selection = new StructuredSelection(input);
            selectReveal(selection);
            return true;
        }
        return false;
    }

    /**
     * @see CommonNavigator.handleDoubleClick(DoubleClickEvent)
     */
    protected void handleDoubleClick(DoubleClickEvent anEvent) {
        // When the open-project command is handled and the first selected element is a closed
        // project, runs that command instead of the default behaviour. All other double-clicks go
        // to the superclass.
        ICommandService commandService = getViewSite()
                .getService(ICommandService.class);
        Command openProjectCommand = commandService
                .getCommand("org.eclipse.ui.project.openProject"); //$NON-NLS-1$
        if (openProjectCommand != null && openProjectCommand.isHandled()) {
            IStructuredSelection selection = (IStructuredSelection) anEvent
                    .getSelection();
            Object element = selection.getFirstElement();
            if (element instanceof IProject && !((IProject) element).isOpen()) {
                try {
                    // A failure is logged as an error, and the default double-click handling is
                    // still skipped.
                    openProjectCommand
                            .executeWithChecks(new ExecutionEvent());
                } catch (CommandException ex) {
                    MEExplorerPlugin.getDefault().getLog().log(
                            new Status(IStatus.ERROR, "com.privavik.eclipse.meexplorer", //$NON-NLS-1$
                                    "'Open Project' failed", ex)); //$NON-NLS-1$
                }
                return;
            } // else fall back to the default handling
        }
        super.handleDoubleClick(anEvent);
    }

    /**
     * rootMode and workingSetLabel are only stored and returned here; this class itself never
     * reads them.
     */
    public int getRootMode() {
        return rootMode;
    }

    public void setRootMode(int rootMode) {
        this.rootMode = rootMode;
    }

    public String getWorkingSetLabel() {
        return workingSetLabel;
    }

    public void setWorkingSetLabel(String workingSetLabel) {
        this.workingSetLabel = workingSetLabel;
    }

    /**
     * Activates support for ME Explorer context.
     */
    private void activateContext() {
        // The service comes from the part site, so the context's activation is tied to this view.
        IContextService contextService = getSite()
                .getService(IContextService.class);
        contextService
                .activateContext("com.privavik.eclipse.meExplorerScope");//$NON-NLS-1$
    }

}
