/*
 * Shows a quick popup tree of type hierarchy items fetched from a language server, switching
 * between a parents-only view and a combined view each time the invoking command's key is pressed.
 * The constructor and each matching key press call toggleHierarchy, which cancels any pending
 * HierarchyRequest and schedules a new one. The job flips the direction, then either reuses the
 * item cached for that direction or blocks on the server request. Results reach the UI thread
 * through asyncExec, where doSetInput picks a content provider by inputDirection, fills the tree
 * and refreshes the title and status text.
 */
package com.privavik.eclipse.lsp4e.operations.typeHierarchy;

import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.codetogether.api.CoreServices;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.lsp4e.ui.AbstractInformationPopup;
import com.privavik.eclipse.lsp4j.TypeHierarchyDirection;
import com.privavik.eclipse.lsp4j.TypeHierarchyItem;
import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import com.privavik.eclipse.lsp4j.services.LanguageServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Provides a popup dialog as the result of the LSP server response to the
 * <code>typeHierarchy</code> request.
 * <p>
 * Pressing the invoking command's key sequence toggles between the supertype
 * and the combined hierarchy; selecting an item opens the associated source.
 */
public class LSQuickTypeHierarchyDialog extends AbstractInformationPopup {

    private static final String INVOKING_COMMAND_ID = "com.privavik.eclipse.genericeditor.quickTypeHierarchy"; //$NON-NLS-1$

    /**
     * Conflicts only with itself, so the HierarchyRequest jobs of one dialog, which all share this
     * instance, run one after another, while jobs of another dialog have their own rule and do not
     * wait on these.
     */
    private final ISchedulingRule hierarchyRequestRule = new ISchedulingRule() {
        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            if( rule == this )
                return true;
            return false;
        }

        @Override
        public boolean contains(ISchedulingRule rule) {
            if( rule == this )
                return true;
            return false;
        }
    };

    /**
     * Last item shown, read by updateTitleText.
     */
    private TypeHierarchyItem typeHierarchyItem;
    /**
     * Per-direction results, set only when a non-null item is shown; a later toggle back to that
     * direction reuses them without asking the server, while a null result leaves the cache empty
     * so the next toggle asks again.
     */
    private TypeHierarchyItem bothTypeHierarchyItem;
    private TypeHierarchyItem superTypeHierarchyItem;

    private TypeHierarchyParams params;
    private LanguageServer languageServer;
    private KeyAdapter keyAdapter;
    /**
     * Direction of the latest request, flipped by each job; inputDirection is the direction of the
     * result being shown and is set on the UI thread just before the input changes.
     */
    private TypeHierarchyDirection direction;
    private TypeHierarchyDirection inputDirection;
    private Job hierarchyRequest;
    private TreeViewer treeViewer;

    /**
     * Constructor.
     * 
     * @param parentShell
     *            the parent shell
     * @param editor
     *            the editor which contains the viewer
     * @param params
     *            the type hierarchy request parameters
     * @param languageServer
     *            the language server to query
     */
    public LSQuickTypeHierarchyDialog(Shell parentShell, ITextEditor editor, TypeHierarchyParams params,
            LanguageServer languageServer) {
        super(parentShell, editor, SWT.RESIZE, SWT.H_SCROLL | SWT.V_SCROLL,
                INVOKING_COMMAND_ID, true);
        this.params = params;
        this.languageServer = languageServer;

        setTitleText("Type hierarchy of: '...'"); //$NON-NLS-1$
        // Starts the first request; since direction is still null, the job asks for the combined
        // hierarchy.
        toggleHierarchy(params);
    }

    void toggleHierarchy(TypeHierarchyParams params) {
        this.params = params;

        // run checks the monitor only at its start, so cancelling stops a job that has not begun,
        // while a running one still delivers its result.
        if (hierarchyRequest != null) {
            hierarchyRequest.cancel();
        }
        hierarchyRequest = new HierarchyRequest();
        hierarchyRequest.schedule();
    }

    @Override
    protected TreeViewer createTreeViewer(Composite parent, int style) {
        // Forces single selection by clearing SWT.MULTI from the given style.
        Tree tree = new Tree(parent, SWT.SINGLE
                | (style & ~SWT.MULTI));
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Sizes the tree to show about twelve rows.
        gd.heightHint = tree.getItemHeight() * 12;
        tree.setLayoutData(gd);

        treeViewer = new TreeViewer(tree);
        treeViewer.addFilter(new ViewerFilter() {
            /**
             * Allows everything which is a TypeHierarchyItem
             */
            @Override
            public boolean select(Viewer viewer, Object parentElement,
                    Object element) {
                return element instanceof TypeHierarchyItem;
            }
        });
        treeViewer.setUseHashlookup(true);
        treeViewer.setComparator(new LSHierarchyViewerSorter());
        // Expands every level so the whole hierarchy shows at once; doSetInput sets this again
        // before each new input.
        treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);

        // set content and label providers
        treeViewer.setContentProvider(
                new LSHierarchyContentProvider.BothTypeContentProvider(null));
        treeViewer.setLabelProvider(new StyledLabelProvider(
                new LSHierarchyLabelProvider()));
        // The same adapter is added to the filter text, so the toggle key works whichever control
        // has focus.
        treeViewer.getTree().addKeyListener(getKeyAdapter());

        return treeViewer;
    }

    @Override
    protected Text createFilterText(Composite parent) {
        Text text = super.createFilterText(parent);
        text.addKeyListener(getKeyAdapter());
        return text;
    }

    @Override
    protected String getStatusFieldText() {
        TriggerSequence[] sequences = getInvokingCommandKeySequences();
        String keyName = ""; //$NON-NLS-1$

        // With no binding, keyName stays empty and the text reads "Press '' to see ...".
        if (sequences != null && sequences.length > 0) {
            keyName = sequences[0].format();
        }
        // Parents gives "subtype"; any other direction, including null before the first job runs,
        // gives "supertype".
        String nextMode = (getCurrentDirection() == TypeHierarchyDirection.Parents) ? "subtype" //$NON-NLS-1$
                : "supertype"; //$NON-NLS-1$

        return new StringBuilder("Press '").append(keyName) //$NON-NLS-1$
                .append("' to see ").append(nextMode).append(" hierarchy") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                .toString();
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected String getId() {
        return INVOKING_COMMAND_ID;
    }

    @Override
    protected void openElement(Object selectedElement) {
        if (selectedElement instanceof TypeHierarchyItem) {
            TypeHierarchyItem item = (TypeHierarchyItem) selectedElement;
            // Items without a URI have no editor to open, so they are ignored.
            if (item == null || item.getUri() == null
                    || item.getUri().isEmpty()) {
                return;
            }
            // The item goes through resolveRangeContext before LSPEclipseUtils opens it in the
            // active page.
            CoreServices.instance().resolveRangeContext(item);
            IWorkbenchPage page = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage();
            LSPEclipseUtils.openInEditor(item, page);
        }
    }

    @Override
    protected void doSetInput(Object input) {
        if (isDisposed()) { // shell is already disposed (this refresh was triggered by asyncExec call)
            return;
        }

        // A null result, from an empty answer or a failed request, changes only the title and
        // keeps the previous tree and caches.
        if( input == null ) {
            setTitleText("There is no type hierarchy for selected element"); //$NON-NLS-1$
            return;
        }
        typeHierarchyItem = (TypeHierarchyItem) input;

        treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
        // inputDirection rather than direction chooses the layout, because a later job may already
        // have flipped direction.
        switch (inputDirection) {
        case Parents:
            superTypeHierarchyItem = typeHierarchyItem;
            treeViewer.setContentProvider(
                    new LSHierarchyContentProvider.SuperTypeContentProvider(superTypeHierarchyItem));
            // The requested item is the single root of the tree.
            treeViewer.setInput(new Object[] { superTypeHierarchyItem });
            treeViewer.setSelection(
                    new StructuredSelection(superTypeHierarchyItem), false);
            treeViewer.reveal(superTypeHierarchyItem);
            break;
        case Both:
            bothTypeHierarchyItem = typeHierarchyItem;
            treeViewer.setContentProvider(
                    new LSHierarchyContentProvider.BothTypeContentProvider(bothTypeHierarchyItem));
            // walk up to the topmost parent to use it as the tree root
            TypeHierarchyItem topItem = bothTypeHierarchyItem;
            // Follows only the first parent at each level; for C with parents [B, I] and B with
            // parents [A], A becomes the root while C stays selected.
            while (topItem.getParents() != null && !topItem.getParents().isEmpty()) {
                topItem = topItem.getParents().get(0);
            }
            treeViewer.setInput(new Object[] { topItem });
            treeViewer.setSelection(
                    new StructuredSelection(bothTypeHierarchyItem), false);
            // Reveals the root while the selection stays on the requested item.
            treeViewer.reveal(topItem);
        default:
            // no more options
        }
        updateStatusFieldText();
        updateTitleText();
    }

    private TypeHierarchyDirection getCurrentDirection() {
        return this.direction;
    }

    private KeyAdapter getKeyAdapter() {
        if (keyAdapter == null) {
            keyAdapter = new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    // Get the unmodified key and check if it represents the
                    // command's key sequence.
                    int accelerator = SWTKeySupport.convertEventToUnmodifiedAccelerator(
                            e);
                    // The pressed key becomes a one-stroke sequence that is compared with each
                    // binding of the invoking command.
                    KeySequence keySequence = KeySequence
                            .getInstance(SWTKeySupport
                                    .convertAcceleratorToKeyStroke(accelerator));
                    TriggerSequence[] sequences = getInvokingCommandKeySequences();

                    if (sequences == null) {
                        return;
                    }

                    for (TriggerSequence sequence : sequences) {
                        if (sequence.equals(keySequence)) {
                            // Consuming the event keeps the key from reaching the tree or filter
                            // text; the toggle passes the current params, whose direction the next
                            // job overwrites.
                            e.doit = false;
                            toggleHierarchy(params);
                            return;
                        }
                    }
                }
            };
        }
        return keyAdapter;
    }

    private void updateTitleText() {
        String packageName = getPackageName(typeHierarchyItem);
        // The package property wins over the detail; package "java.util" and name "ArrayList" give
        // "Type hierarchy of 'java.util.ArrayList':", and with neither value only the name is
        // shown.
        String detail = (packageName != null) ? packageName : typeHierarchyItem.getDetail();
        String typeQualifiedName = (detail == null || detail.isEmpty()) ? typeHierarchyItem.getName()
                : new StringBuilder(detail).append('.').append(typeHierarchyItem.getName()).toString();
        setTitleText(new StringBuilder("Type hierarchy of '").append(typeQualifiedName).append("':").toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getPackageName(TypeHierarchyItem item) {
        // Returns null when the item has no additional properties or no package entry.
        Map<String, String> additionalProperties = Contexts.getAdditionalProperties(item);
        if (additionalProperties != null) {
            return additionalProperties.get("package"); //$NON-NLS-1$
        }
        return null;
    }


    /**
     * Background job that picks the next direction and hands its item to the UI thread; as a
     * system job it is kept out of the progress views.
     */
    private final class HierarchyRequest extends Job {
        public HierarchyRequest() {
            super("Requesting Type Hierarchy..."); //$NON-NLS-1$
            setUser(false);
            setSystem(true);
            setRule(hierarchyRequestRule);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            if( monitor.isCanceled() )
                return Status.CANCEL_STATUS;

            // Flips the direction: null or Parents becomes Both, Both becomes Parents, so the
            // first request asks for Both.
            params.setDirection(getCurrentDirection() == null || getCurrentDirection() == TypeHierarchyDirection.Parents
                    ? TypeHierarchyDirection.Both : TypeHierarchyDirection.Parents);
            direction = params.getDirection();
            // Captured so the UI callback shows this request's direction even if a later job
            // changes direction first.
            final TypeHierarchyDirection requestDirection = direction;
            // A cached item for the new direction is shown again without contacting the server.
            if (( (getCurrentDirection() == TypeHierarchyDirection.Parents && superTypeHierarchyItem != null)) ||
                (getCurrentDirection() == TypeHierarchyDirection.Both && bothTypeHierarchyItem != null)) {
                // if type hierarchy item is already known go to refresh it
                PlatformUI.getWorkbench().getDisplay()
                        .asyncExec(() -> {
                            inputDirection = requestDirection;
                            setNewInput(requestDirection == TypeHierarchyDirection.Both
                                ? bothTypeHierarchyItem
                                : superTypeHierarchyItem);
                        });
                return Status.OK_STATUS;
            }

            showBusy(true);

            AtomicReference<TypeHierarchyItem> typeHierarchyItem = new AtomicReference<>();
            try {
                // get() blocks this job until the server answers; any failure is logged and leaves
                // the reference empty, so null reaches doSetInput.
                typeHierarchyItem.set(languageServer.getTextDocumentService().typeHierarchy(params).get());
            } catch (Exception e) {
                LanguageServerPlugin.logError(e);
            }

            // Tree changes must run on the display thread; the dialog may be closed by the time
            // this runs, which doSetInput checks.
            PlatformUI.getWorkbench().getDisplay()
                    .asyncExec(() -> {
                        inputDirection = requestDirection;
                        LSQuickTypeHierarchyDialog.this.setNewInput(typeHierarchyItem.get());
                    });

            return Status.OK_STATUS;
        }

    }

}
