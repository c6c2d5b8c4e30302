package com.privavik.eclipse.webdesigner3.editors;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;
import com.privavik.eclipse.webdesigner3.palette.FlyoutPaletteComposite;
import com.privavik.eclipse.webdesigner3.palette.PaletteViewerProvider;
import com.privavik.eclipse.webdesigner3.palette.WebdesignerPalettePage;
import com.privavik.eclipse.webdesigner3.palette.WebdesignerPalettePreferences;
import com.privavik.eclipse.webdesigner3.preferences.MessageAndLinkDialogWithToggle;
import com.privavik.eclipse.webdesigner3.preview.MEJSPPreviewConverter;
import com.privavik.eclipse.webdesigner3.toolbar.EmbeddedToolfolderManager;
import com.privavik.eclipse.webdesigner3.util.ModelOperation;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.mozilla.ImprovedMozillaBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.PageBook;
import org.eclipse.wst.html.core.internal.provisional.contenttype.ContentTypeIdForHTML;
import org.eclipse.wst.sse.core.internal.document.IDocumentCharsetDetector;
import org.eclipse.wst.sse.core.internal.encoding.ContentTypeEncodingPreferences;
import org.eclipse.wst.sse.core.internal.encoding.EncodingMemento;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * This class houses the pages that the multipage editor will contain. It contains
 * a single text editor (using SSE), a Mozilla-based design view, and a
 * "split view" that consists of the text editor along with the Mozilla component.
 * 
 * The text editor and design view are synchronized--when the selection changes in
 * the text editor, the selection changes in the mozilla view as well. When a change
 * is made in the mozilla view, that change is propagated to the selection in the
 * text editor.
 * 
 * The split view shows the design and text editors in separate panes of a sash;
 * both editors share the same state as above.
 */
public class WebDesignerMultiPageEditor extends MultiPageEditorPart implements IResourceChangeListener {
    
    /**
     * Listener attached to the internal text editor used as input for this
     * multi-page editor.
     */
    private class SourceEditorPropertyListener implements IPropertyListener {
        public void propertyChanged(final Object anObject, int propertyId) {
            switch (propertyId) {
                case IWorkbenchPart.PROP_TITLE:
                    // Take over the part name of the source editor and refresh
                    // our input when the source editor's input differs.
                    if (anObject == getSourceEditor()) {
                        setPartName(getSourceEditor().getPartName());
                        if (getSourceEditor().getEditorInput() != getEditorInput()) {
                            refreshInputAndTitle();
                        }
                    }
                    break;
                // PROP_INPUT deliberately falls through into PROP_DIRTY, so an input change also
                // refreshes our input and title.
                case IEditorPart.PROP_INPUT:
                    /**
                     * Release the text editor model manually and resynchronize
                     * the design view.
                     */
                    webDesigner.getSrcEditSystem().releaseModel();
                    // Turning synchronization off and then on again forces the design view to
                    // resynchronize with the new input. This happens only if it was already
                    // synchronized.
                    if (WebDesigner3.isSupportedPlatform() && webDesigner.isSynchronized()) {
                        webDesigner.setSynchronized(false);
                        webDesigner.setSynchronized(true);
                    }
                    // Fall through
                case IEditorPart.PROP_DIRTY:
                    if (anObject == getSourceEditor() &&
                    		getSourceEditor().getEditorInput() != getEditorInput()) {
                    	refreshInputAndTitle();
                    	// sync editor input change with multi-page.
						Runnable syncInputChange = new Runnable() {
							public void run() {
								firePropertyChange(IWorkbenchPart.PROP_TITLE);
							}
						};
						// PROP_TITLE is posted to the display queue rather than fired inside this
						// listener callback.
						SWTUtil.postOnDisplayQueue(syncInputChange);
                    }
                    break;
                    
                // Events from anything other than the source editor are dropped.
                default: // Pass the message up to our multi-page superclass.
                    if (anObject == getSourceEditor()) {
                        firePropertyChange(propertyId);
                    }
                    break;
            }
        }
    }
    
    /**
     * This is the most recently written preview file. It is replaced on each generation and
     * deleted when a preview finishes loading.
     */
    private File tempPreviewFile;
    private boolean platformPreviewListenerAdded;
    private boolean mozillaPreviewListenerAdded;
    private WebDesigner3 webDesigner;
   
    private Composite designPageRoot;
    private Composite splitPageRoot;
    private Composite platformPreviewBrowser;
    private Composite mozillaPreviewBrowser;
    private Composite reparentableDesignView;
    
    private PageBook designViewPageBook;
    private Composite designViewContainer;
    private Composite designView;
    
    private SashForm splitPageSash;
    private Composite splitDesignView;
    private Composite splitSourceView;
    
    /**
     * This is the parent the source text control had when the pages were created.
     */
    private Composite sourceControlParent;
    
    private EmbeddedToolfolderManager toolfolderManager;
    
    /**
     * These indices are public and not final because the static block below rewrites them. Each
     * must equal the position that addPage gives its page in createPages, since addPage always
     * appends.
     */
    public static int SOURCE_PAGE_IDX = 0;
    public static int DESIGN_PAGE_IDX = 1;
    public static int SPLIT_PAGE_IDX = 2;
    public static int PREVIEW_PAGE_IDX = 3;
    
    // Applicable only when Win32 and both mozilla and IE previews are specified
    public static int PREVIEW_PAGE_WINDOWS_OPTIONAL_IDX = 4;
    
    public static final String SOURCE_PAGE_LABEL = 
        Messages.WebDesignerMultiPageEditor_tab_source;
    public static final String DESIGN_PAGE_LABEL = 
        Messages.WebDesignerMultiPageEditor_tab_design;
    public static final String SPLIT_PAGE_LABEL = 
        Messages.WebDesignerMultiPageEditor_tab_split;
    public static final String PREVIEW_PAGE_LABEL = 
        Messages.WebDesignerMultiPageEditor_tab_preview;
    public static final String PREVIEW_IE_LABEL = 
        Messages.WebDesignerMultiPageEditor_tab_ie_preview;
    public static final String PREVIEW_SAFARI_LABEL = 
        Messages.WebDesignerMultiPageEditor_tab_safari_preview;
    public static final String PREVIEW_MOZILLA_LABEL = 
        Messages.WebDesignerMultiPageEditor_tab_mozilla_preview;

    /**
     * This is the sash width in pixels for the split page.
     */
    public static final int SPLITPAGE_SASH_WIDTH = 7;
    
    private WebdesignerPalettePage webdesignerPalettePage;
    
    static {
        // Design and split pages are left out when the platform or the Linux browser check fails,
        // so the preview tabs move up to index 1 and 2 and the design and split indices become -1,
        // which no real page index ever equals. This runs once at class load and uses
        // isSupported(false), so no warning is shown here.
        if (!WebDesigner3.isSupportedPlatform() || !isSupported(false)) {
            DESIGN_PAGE_IDX = -1;
            SPLIT_PAGE_IDX = -1;
            PREVIEW_PAGE_IDX = 1;
            PREVIEW_PAGE_WINDOWS_OPTIONAL_IDX = 2;
        }
    }
    
    /**
	 * Creates a new multi-page editor. Also, hooks the MultiPageEditorPart
	 * to the project adaptability event framework, so that when the underlying
	 * project is closed, we get notified and can shut the editor
	 */
    public WebDesignerMultiPageEditor() {
    	// This registration is paired with removeResourceChangeListener in dispose. Without that
    	// call, a disposed editor would keep receiving project events.
    	ResourcesPlugin.getWorkspace().addResourceChangeListener( this );	
        webDesigner = new WebDesigner3();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.MultiPageEditorPart#init(org.eclipse.ui.IEditorSite,
     *      org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
    	// Conflicts and input type are checked before super.init. webDesigner.init runs last so it
    	// sees the site and input already set.
    	EditorUtil.checkConflictingEditor(editorInput);
    	
        checkAcceptableInput(editorInput);
    	
        super.init(site, editorInput);
        setPartName(editorInput.getName());
        webDesigner.init(this);
    }
    
    private static boolean isSupported(boolean showWarning) {
        if (Util.isLinuxPlatform()) {
            // Only Linux is tested. A non-null error means the embedded browser cannot host the
            // design view, and other platforms always pass.
            String error = JSDebugPlugin.testAndReportBrowserCompatibility(false);
            if (error != null) {
                if (showWarning) {
                    warnUserAboutDesignUnavailable();
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * Shows the warning about design mode availability unless the
     * "design.unavailable.pref" property holds "always".
     */
    private static void warnUserAboutDesignUnavailable() {
        // The dialog's toggle writes the same preference key. The value "always" means the user
        // chose not to see the warning again.
        String showDesignUnvailable = WebDesigner3Plugin.getDefault().getPreferenceStore()
                .getString("design.unavailable.pref"); //$NON-NLS-1$
        if (!"always".equals(showDesignUnvailable)) { //$NON-NLS-1$
            SWTUtil.postOnDisplayQueue(new Runnable() {
                public void run() {
                    MessageAndLinkDialogWithToggle
                            .openWarning(
                                    UIUtil.getActiveShell(),
                                    Messages.WebDesignerMultiPageEditor_title_browser_error_warning_dialog,
                                    WebDesigner3Plugin.getResource("%internal.browser.error"), //$NON-NLS-1$
                                    WebDesigner3Plugin.getResource("%internal.browser.error.link.text"), //$NON-NLS-1$
                                    new Runnable() {
                                        public void run() {
                                            // The user's external-help setting is saved and forced
                                            // to true only while the help topic opens, then
                                            // restored.
                                            boolean useExternalHelp = BrowserManager
                                                    .getInstance()
                                                    .isAlwaysUseExternal();
                                            BrowserManager
                                                    .getInstance()
                                                    .setAlwaysUseExternal(true);
                                            PlatformUI
                                                    .getWorkbench()
                                                    .getHelpSystem()
                                                    .displayHelpResource(
                                                            WebDesigner3Plugin
                                                                    .getResource("%internal.browser.error.link.topic")); //$NON-NLS-1$
                                            BrowserManager
                                                    .getInstance()
                                                    .setAlwaysUseExternal(
                                                            useExternalHelp);

                                        }
                                    },
                                    Messages.WebDesignerMultiPageEditor_check_do_not_show_warning_again,
                                    false, WebDesigner3Plugin.getDefault()
                                            .getPreferenceStore(),
                                    "design.unavailable.pref"); //$NON-NLS-1$
                }
            });
        }
    }
    
    /**
     * Accepts only IFileEditorInput types.
     * 
     *  @param theEditorInput
     *  @exception PartInitException
     */
    protected void checkAcceptableInput(IEditorInput theEditorInput) throws PartInitException {
        // Later code relies on a file-backed input, for example createTempFile and
        // resourceChanged.
        if (!(theEditorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput"); //$NON-NLS-1$
        } 
    }
    
    /**
     * Creates our set of editor pages. These pages include:
     * 
     * <ul>
     * <li>A source editor using SSE</li>
     * <li>A design editor using the Mozilla browser in design mode</li>
     * <li>A split view pairing both the design editor and the source editor</li>
     * <li>Preview pages depending on the platform and preferences</li>
     * </ul>
     */
    protected void createPages() {
        // The source page is added first so that it lands at SOURCE_PAGE_IDX 0. Design and split
        // pages follow at 1 and 2, and preview pages come after them. Reordering these calls
        // breaks every index constant.
        createSourcePage();
        // Unlike the static block, isSupported(true) may post the "design unavailable" warning to
        // the user.
        if (WebDesigner3.isSupportedPlatform() && isSupported(true)) {
            createDesignPage();
            createSplitPage();
        }
        
        if (Util.isWindowsPlatform()) {
            boolean previewIE = WebDesigner3Plugin.getDefault().getPreferenceStore().
                    getBoolean("wd3.preview.ie"); //$NON-NLS-1$
            boolean previewMozilla = WebDesigner3Plugin.getDefault().getPreferenceStore().
                    getBoolean("wd3.preview.mozilla"); //$NON-NLS-1$
            
            if (previewIE) {
                createPlatformPreviewPage(PREVIEW_PAGE_IDX, PREVIEW_IE_LABEL);
            }
            
            if (previewMozilla) {
                // On Windows with both previews enabled, IE takes PREVIEW_PAGE_IDX and Mozilla
                // takes the optional index. With only Mozilla enabled, Mozilla takes
                // PREVIEW_PAGE_IDX.
                createMozillaPreviewPage(previewIE ? PREVIEW_PAGE_WINDOWS_OPTIONAL_IDX : PREVIEW_PAGE_IDX, PREVIEW_MOZILLA_LABEL);
            }
        } else if (Util.isLinuxPlatform()) {
            boolean previewMozilla = WebDesigner3Plugin.getDefault().getPreferenceStore().
                    getBoolean("wd3.preview.mozilla"); //$NON-NLS-1$
            
            if (previewMozilla) {
                if (isSupported(false)) {
                    createMozillaPreviewPage(PREVIEW_PAGE_IDX, PREVIEW_MOZILLA_LABEL);
                } else {
                    // When the Linux browser check fails, the plain SWT Browser is used but the
                    // tab still carries the Mozilla label.
                    createPlatformPreviewPage(PREVIEW_PAGE_IDX, PREVIEW_MOZILLA_LABEL);
                }
            }
        } else if (Util.isMacPlatform()) {
            boolean previewSafari = WebDesigner3Plugin.getDefault().getPreferenceStore().
                    getBoolean("wd3.preview.safari"); //$NON-NLS-1$
            
            if (previewSafari) {
                createPlatformPreviewPage(PREVIEW_PAGE_IDX, PREVIEW_SAFARI_LABEL);
            }
        } else {
            createPlatformPreviewPage(PREVIEW_PAGE_IDX, PREVIEW_PAGE_LABEL);
        }
        // The original parent of the source text control must be captured before any page change
        // moves the control into the split sash, because sourcePageChange moves it back here.
        sourceControlParent = getSourceControl().getParent();
    }
    
    /**
     * Create a page containing a SWT Browser widget and add it as a top-level page of
     * the multi-page editor. -  theIndex specifies where you want to place the tab 
     * containing SWT Browser in the multi-page editor.
     */
    protected void createPlatformPreviewPage(int thePageIndex, String thePageName) {
        // thePageIndex must equal the index addPage just assigned. Otherwise the label goes to a
        // different tab.
        platformPreviewBrowser = new Browser(getContainer(), SWT.NONE);
        addPage(platformPreviewBrowser);
        setPageText(thePageIndex, thePageName);
    }
    
    /**
     * Create a page containing an ImprovedMozillaBrowser widget and add it as a top-level page of
     * the multi-page editor. - theIndex specifies where you want to place the tab 
     * containing Mozilla browser in the multi-page editor.
     */
    protected void createMozillaPreviewPage(int thePageIndex, String thePageName) {
        // On Windows the Mozilla browser gets its own field so it can sit next to an IE browser
        // held in platformPreviewBrowser. Elsewhere it occupies platformPreviewBrowser.
        if (Util.isWindowsPlatform()) {
            mozillaPreviewBrowser = new ImprovedMozillaBrowser(getContainer(), SWT.NONE);
            addPage(mozillaPreviewBrowser);
        } else {
            platformPreviewBrowser = new ImprovedMozillaBrowser(getContainer(), SWT.NONE);
            addPage(platformPreviewBrowser);
        }
        setPageText(thePageIndex, thePageName);
    }
    
    /**
     * Creates the source page of the multi-page editor. The source page uses
     * a SSE text editor widget for editing page contents.
     */
    protected void createSourcePage() {
        try {
            StructuredTextEditor sourceEditor = getSourceEditor();
            // The listener is attached before the page is added so input and title events from the
            // start are seen.
            sourceEditor.addPropertyListener(new SourceEditorPropertyListener());
            addPage(sourceEditor, getEditorInput());
            setPageText(SOURCE_PAGE_IDX, SOURCE_PAGE_LABEL);
        } catch (PartInitException e) {
            // On failure an error dialog is shown and no source page is added.
            ErrorDialog.openError(getSite().getShell(), 
                    Messages.WebDesignerMultiPageEditor_title_source_editor_creation_error_dialog, 
                    null, e.getStatus());
        }
    }
    
    /**
     * Creates the design page of the multi-page editor. The design
     * page uses a Mozilla browser widget in design mode. Additionally,
     * this page includes a palette view for inserting page elements
     * by dragging them into the design area.
     */
    protected void createDesignPage() {
        designPageRoot = new Composite(getContainer(), SWT.NONE);
        designPageRoot.setLayout(new FillLayout());
        // The design view is built once and reparented between designPageRoot and splitPageRoot on
        // each page change.
        reparentableDesignView = createDesignView(designPageRoot);
        addPage(designPageRoot);
        setPageText(DESIGN_PAGE_IDX, DESIGN_PAGE_LABEL);
    }

    /**
     * Builds the design view with its toolbar, palette and the split sash.
     * 
     * @param theParent
     * @return the root composite of the design view
     */
    protected Composite createDesignView(Composite theParent) {
        Composite designViewRoot = createDesignViewRoot(theParent);
        WebDesigner3 webDesigner = getWebDesigner();
        
        toolfolderManager = new EmbeddedToolfolderManager(getSourceEditor(), webDesigner);
        CoolBarManager toolBar = createToolbar(designViewRoot);
                                                          
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        
        toolBar.getControl().setLayoutData(data);
        
        FlyoutPaletteComposite designPaletteComposite = new FlyoutPaletteComposite(designViewRoot,
                SWT.BORDER, getSite().getPage(), getPaletteViewProvider(),
                getFlyoutPreferences());
        designPaletteComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // The page book holds two pages: designViewContainer, which is shown for the design tab,
        // and splitPageSash, which is shown for the split tab. designView itself is moved between
        // designViewContainer and splitDesignView.
        designViewPageBook = new PageBook(designPaletteComposite, SWT.NONE);
        
        designViewContainer = new Composite(designViewPageBook, SWT.NONE);
        designViewContainer.setLayout(new FillLayout());
        
        designPaletteComposite.setGraphicalControl(designViewPageBook);
        
        designView = new Composite(designViewContainer, SWT.NONE);
        designView.setLayoutData(new GridData(GridData.FILL_BOTH));
        setGridLayout(designView);
        webDesigner.createDesignView(designView);
        
        toolfolderManager.createToolbars(toolBar);
        
        designViewRoot.layout();
        // The design container is shown first. The sash created below stays hidden until
        // splitPageChange shows it.
        designViewPageBook.showPage(designViewContainer);
        
        splitPageSash = new SashForm(designViewPageBook, SWT.VERTICAL);
        // SASH_WIDTH is in pixels.
        splitPageSash.SASH_WIDTH = SPLITPAGE_SASH_WIDTH;

        // In a vertical SashForm the first child sits on top, so the design half is above the
        // source half.
        splitDesignView = new Composite(splitPageSash, SWT.NONE);
        splitDesignView.setLayout(new FillLayout());

        // This stays empty until splitPageChange moves the source text control into it.
        splitSourceView = new Composite(splitPageSash, SWT.NONE);
        splitSourceView.setLayout(new FillLayout());
        
        return designViewRoot;
    }
        
    /**
     * Sets the specified composite's layout as a grid layout with no margin.
     * 
     * @param theComposite
     */
    private void setGridLayout(Composite theComposite) {
        GridLayout grid = new GridLayout(1, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.verticalSpacing = 0;
        grid.horizontalSpacing = 0;
        theComposite.setLayout(grid);
    }

    /**
     * @param theParent
     * @return a composite with a margin-less grid layout
     */
    private Composite createDesignViewRoot(Composite theParent) {
        Composite root = new Composite(theParent, SWT.NONE);
        setGridLayout(root);
        return root;
    }

    /**
     * @param designViewRoot
     * @return the toolbar created by the toolfolder manager
     */
    private CoolBarManager createToolbar(Composite designViewRoot) {
        return toolfolderManager.createToolbar(designViewRoot);
    }
    
    /**
     * Returns the provider for the palette view.
     * 
     * @return PaletteViewProvider
     */
    private PaletteViewerProvider getPaletteViewProvider() {
        return new PaletteViewerProvider(getWebDesigner(), toolfolderManager.createPaletteRoot(webDesigner.getSourceEditor(), getWebDesigner()));
    }
    
    /**
     * @return the preferences for the flyout palette
     */
    private FlyoutPaletteComposite.FlyoutPreferences getFlyoutPreferences() {
        return new WebdesignerPalettePreferences();
    }
    
    /**
     * Creates the split page of the multi-page editor. This page
     * combines both the design view and the source view together
     * into a split pane. Updates to either side will be reflected
     * in the other side.
     */
    protected void createSplitPage() {
        // The split page starts empty. Its content is moved in from the design page by
        // splitPageChange.
        splitPageRoot = new Composite(getContainer(), SWT.NONE);
        splitPageRoot.setLayout(new FillLayout());
        addPage(splitPageRoot);
        setPageText(SPLIT_PAGE_IDX, SPLIT_PAGE_LABEL);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPart#dispose()
     */
    public void dispose() {
    	ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        // The superclass disposes the pages before the web designer is disposed.
        super.dispose();
        if (webDesigner != null) {
            webDesigner.dispose();
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
        getWebDesigner().doSave(monitor);
        checkSynchronizationAfterSave();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.MultiPageEditorPart#doSaveAs()
     */
    public void doSaveAs() {
        // Save As can change the input, so our input and title are taken from the source editor
        // again afterwards.
        getSourceEditor().doSaveAs();
        refreshInputAndTitle();
        checkSynchronizationAfterSave();
    }
    
    /**
     * Resynchronizes the design view after a save, unless manual
     * resynchronization is configured.
     */
    private void checkSynchronizationAfterSave() {
        // Resync after save happens only when a design edit system exists, it has synchronized at
        // least once, and "resync.manually" is false. Any Throwable is logged so a save is never
        // reported as failed because of resync.
        try {
           if ( this.getWebDesigner().getDesignEditSystem() != null ) {
               if (this.getWebDesigner().getDesignEditSystem().isSynchronizedOnce()) {
                   boolean manualResync = WebDesigner3Plugin.getDefault().getPreferenceStore().getBoolean("resync.manually"); //$NON-NLS-1$
                   if (!manualResync) {
                       checkSynchronization();
                   }
               }
           }
        } catch (Throwable t){
            WebDesigner3Plugin.getDefault().log(t.getMessage(), t);
        }
        
    }
    /**
	 * Refresh our part name and input from the source editor, so that our
	 * property listener keeps working with the current input.
	 */
    private void refreshInputAndTitle() {
        StructuredTextEditor sourceEditor = getSourceEditor();
        String pName = sourceEditor.getPartName();
        setPartName(pName);
        setInput(sourceEditor.getEditorInput());
    }
    
    /**
     * (non-Javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        if (getSourceEditor() != null) {
            return getSourceEditor().isSaveAsAllowed();
        }
        return false;
    }
    
    /**
     * (non-Javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#isSaveOnCloseNeeded()
     */
    public boolean isSaveOnCloseNeeded() {
        if (getSourceEditor() != null) {
            return getSourceEditor().isSaveOnCloseNeeded();
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.ide.IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)
     */
    public void gotoMarker(IMarker marker) {
        setActivePage(SOURCE_PAGE_IDX);
        IDE.gotoMarker(getSourceEditor(), marker);
    }
        
    /**
     * Whenever a page change occurs, capture the text editor so we maintain
     * coordination with the design page.
     * 
     * @param newPageIndex
     */
    protected void pageChange(int newPageIndex) {
        // The source selection is read before super.pageChange, and the split branch restores it
        // after the controls have been moved.
        StructuredTextEditor editor = (StructuredTextEditor) getEditor(SOURCE_PAGE_IDX);
        ISelection selection = null;
        if (editor != null) {
            selection = editor.getSelectionProvider().getSelection(); 
        }
        super.pageChange(newPageIndex);
        
        if (newPageIndex == SOURCE_PAGE_IDX) {
            sourcePageChange();
        } else if ((newPageIndex == DESIGN_PAGE_IDX)) {
            designPageChange();
            ISelectionProvider selectionProvider = editor.getSelectionProvider(); 
            // The cast requires the source selection provider to yield an ITextSelection.
            ITextSelection textSelection = 
                (ITextSelection) new SelectionChangedEvent(
                        selectionProvider, 
                        selectionProvider.getSelection()).getSelection();
            webDesigner.getDomCoordinator().syncDesignForSourceSelection(textSelection);
        } else if (newPageIndex == SPLIT_PAGE_IDX) {
            splitPageChange();
            editor.getSelectionProvider().setSelection(selection);
        } else if (newPageIndex == PREVIEW_PAGE_IDX) {
        	previewPageChange();
        } else if (newPageIndex == PREVIEW_PAGE_WINDOWS_OPTIONAL_IDX) {
        	previewPageWindowsOptionalChange();
        }
        vU.A__111164asdfae2342fa( true );
    }   

	/**
	 * Moves the source control back to its original parent.
	 */
    private void sourcePageChange() {
        if (WebDesigner3.isSupportedPlatform()) {
            // The control is only moved on supported platforms, matching the only place that moves
            // it away.
            com.privavik.eclipse.webdesigner3.util.SWTUtil.reparent(getSourceControl(), sourceControlParent);
        }
    }

    /**
     * Moves the design view onto the design page and synchronizes it.
     */
    private void designPageChange() {
        // The outer root is moved first, then designView goes back into its container, and only
        // then is the container page shown.
        com.privavik.eclipse.webdesigner3.util.SWTUtil.reparent(reparentableDesignView, designPageRoot);
        com.privavik.eclipse.webdesigner3.util.SWTUtil.reparent(designView, designViewContainer);
        designViewPageBook.showPage(designViewContainer);
        // Synchronization runs under a busy cursor, and focus is given to the design view
        // afterwards.
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            public void run() {
                checkSynchronization();
                getWebDesigner().setDesignFocus();
            }
        });
    }

    /**
     * Moves the design view and the source control into the split sash
     * and synchronizes the design view.
     */
    private void splitPageChange() {
        com.privavik.eclipse.webdesigner3.util.SWTUtil.reparent(reparentableDesignView, splitPageRoot);
        com.privavik.eclipse.webdesigner3.util.SWTUtil.reparent(designView, splitDesignView);
        
        // After the move, the Mozilla browser is sized explicitly to the view's current size in
        // pixels.
        MozillaEditor mozillaEditor = this.getWebDesigner().getDesignEditSystem().getMozillaEditor();
        Point size = designView.getSize();
        mozillaEditor.sizeBrowserTo(size.x, size.y);
        
        // The source control leaves its original parent here and stays in the sash until
        // sourcePageChange returns it.
        com.privavik.eclipse.webdesigner3.util.SWTUtil.reparent(getSourceControl(), splitSourceView);
        designViewPageBook.showPage(splitPageSash);
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            public void run() {
                checkSynchronization();
                getWebDesigner().setDesignFocus();
            }
        });
    }

    
    /**
     * Check if the web designer needs to be synchronized by checking
     * the sync flag. If the flag has not been set, set it, which
     * synchronizes the web designer.
     * 
     */
    private void checkSynchronization() {
    	// check whether supported platform
    	if ( WebDesigner3.isSupportedPlatform())
    	{
	        // ensure we have a web designer
	        if (getWebDesigner() != null) {
	            // perform synchronization
	            if (!getWebDesigner().isSynchronized()) {
	                // Setting the flag is what triggers synchronization, so this runs only while
	                // the view is unsynchronized.
	                getWebDesigner().setSynchronized(true);
	            }
	        }
    	}
    }
    
    /**
     * Handles the preview page changing by first generating a preview HTML
     * and then setting it to the browser widget.
     */
    private void previewPageChange() {
        try {
            // calculate the file URL
            String url = generatePreviewHTML();
            // platformPreviewBrowser is checked first. On Windows with only Mozilla enabled it is
            // null, so control reaches the mozillaPreviewBrowser branch.
            if ( platformPreviewBrowser instanceof Browser ) {
                Browser browser = (Browser) platformPreviewBrowser;
                
                // load new URL
                browser.setUrl(url);
                
                // capture loading event
                if (!platformPreviewListenerAdded) {
                platformPreviewListenerAdded = true;
                browser.addProgressListener(new ProgressListener() {
                	public void changed(ProgressEvent theEvent) {
                        // do nothing
                	}
    
                    public void completed(ProgressEvent theEvent) {
                    	// the preview file is no longer needed once loaded
                    	tempPreviewFile.delete();
                    	tempPreviewFile.deleteOnExit();
                    }
                });
                }
            } else if ( platformPreviewBrowser instanceof ImprovedMozillaBrowser ) {
                ImprovedMozillaBrowser browser = (ImprovedMozillaBrowser) platformPreviewBrowser;
                
                // load new URL
                browser.setUrl(url);
                
                // capture loading event
                if (!platformPreviewListenerAdded) {
                platformPreviewListenerAdded = true;
                browser.addProgressListener(new ProgressListener() {
                    public void changed(ProgressEvent theEvent) {
                        // do nothing
                    }
    
                    public void completed(ProgressEvent theEvent) {
                    	// the preview file is no longer needed once loaded
                    	tempPreviewFile.delete();
                    	tempPreviewFile.deleteOnExit();
                    }
                });
                }
            } else if ( mozillaPreviewBrowser instanceof ImprovedMozillaBrowser ) {
                ImprovedMozillaBrowser browser = (ImprovedMozillaBrowser) mozillaPreviewBrowser;
                
                // load new URL
                browser.setUrl(url);
                
                // capture loading event
                if (!mozillaPreviewListenerAdded) {
                mozillaPreviewListenerAdded = true;
                browser.addProgressListener(new ProgressListener() {
                    public void changed(ProgressEvent theEvent) {
                        // do nothing
                    }
    
                    public void completed(ProgressEvent theEvent) {
                    	// the preview file is no longer needed once loaded
                    	tempPreviewFile.delete();
                    	tempPreviewFile.deleteOnExit();
                    }
                });
                }
            }
        }
        catch ( Exception e ){
        	WebDesigner3Plugin.getDefault().log(e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * Handles the preview page changing by first generating a preview HTML
     * and then setting it to the Mozilla widget - updating the specific
     * page index.
     */
    private void previewPageWindowsOptionalChange() {
        String url = generatePreviewHTML();
        try {
            // Any failure here, including a missing or differently typed browser, is logged rather
            // than thrown.
            ImprovedMozillaBrowser browser = (ImprovedMozillaBrowser) mozillaPreviewBrowser;
            browser.setUrl(url);
                
            // capture loading event
            if (!mozillaPreviewListenerAdded) {
            mozillaPreviewListenerAdded = true;
            browser.addProgressListener(new ProgressListener() {
                public void changed(ProgressEvent theEvent) {
                    // do nothing
                }

                public void completed(ProgressEvent theEvent) {
                	// the preview file is no longer needed once loaded
                	tempPreviewFile.delete();
                	tempPreviewFile.deleteOnExit();
                }
            });
            }
        }
        catch ( Exception e ){
        	WebDesigner3Plugin.getDefault().log(e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * Writes the converted page to a hidden HTML file next to the source file.
     * 
     * @return the file URL of the preview, or null on failure
     */
    public String generatePreviewHTML () {
        try {
        	// One detected charset is used both for the conversion and for writing the file, so
        	// the bytes match the charset the converter was given.
        	final String charset = detectEncoding();
        	ModelOperation operation = new ModelOperation(getSourceEditor()) {
        		protected Object runOperation(IDOMModel model) {
					IFile file = (IFile)ResourcesPlugin.getWorkspace().getRoot().findMember(model.getBaseLocation());
					return MEJSPPreviewConverter.convertJSP ( model, file, charset);
        		}
        	};
        	String html = (String) operation.run();
            // create temp file
            File tmpFile = createTempFile();
            
            // output HTML
            FileOutputStream out = new FileOutputStream(tmpFile);
            try {
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, charset), true);
                pw.write(html);
                pw.close();
            } finally {
                out.close();
            }
            
            // createTempFile returns the same path for the same source file, so the old file is
            // deleted only when the path changed, for example after Save As. This keeps the file
            // just written.
            if (tempPreviewFile != null && !tempPreviewFile.equals(tmpFile)) {
                tempPreviewFile.delete(); // delete old file
            }
            tempPreviewFile = tmpFile;
            
            // calculate the url for loading
            String url = Util.flipPathSeparatorsForward(new StringBuffer( "file://" ).append( tmpFile.getAbsolutePath() ).toString()); //$NON-NLS-1$
            
            return url;
        }
        catch (Exception ex) {
            WebDesigner3Plugin.getDefault().log("", ex); //$NON-NLS-1$
            // On failure null is returned, and callers pass it to setUrl as is.
            return null;
        }
    }
    
    /**
     * The charset comes from the model's encoding detector. If that gives null, the file's own
     * charset is used, and if the file lookup fails, the user's preferred charset for the content
     * type is used.
     */
    private String detectEncoding() {
    	ModelOperation detectOperation = new ModelOperation(getSourceEditor()) {
    		protected Object runOperation(IDOMModel model) {
				IStructuredModel internalModel = model;
    			if (internalModel != null) {
    				IStructuredDocument doc = internalModel.getStructuredDocument();
    				EncodingMemento memento = doc.getEncodingMemento();
    				IDocumentCharsetDetector detector = internalModel.getModelHandler().getEncodingDetector();
    				// yes we need to give it a document again, cause
    				// if something (a save?) has happened since
    				// we started, we can't be sure we have a good
    				// read on the encoding
    				if (memento != null && detector != null)
    					detector.set(doc);
    				try {
						return detector.getEncoding();
					} catch (IOException ex) {
						WebDesigner3Plugin.getDefault().log("Can't detect charset", ex); //$NON-NLS-1$
					}
    			}
    			return null;
    		}
    	};
    	String encoding = (String)detectOperation.run();
    	if (encoding == null) {
    		IEditorInput editorInput = getEditorInput();
    		// The IFile class is looked up once by name and kept in a static field shared by all
    		// editors.
    		Class fileClass = cachedIFileClass;
			if (fileClass == null)
				cachedIFileClass = fileClass = reflectIFile();
    		IFile adapter = (IFile)editorInput.getAdapter(fileClass);
    		String charset = ContentTypeEncodingPreferences.getUserPreferredCharsetName(getContentTypeId());
    		if (adapter != null) {
    			try {
					charset = adapter.getCharset();
				} catch (CoreException ex) {
					WebDesigner3Plugin.getDefault().log("Can't detect charset", ex); //$NON-NLS-1$
				}
    		}
    		return charset;
    	}
    	return encoding;
    }

	static Class cachedIFileClass;

	private Class reflectIFile() {
        try {
			return Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error, not a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public File createTempFile() {
        // For example, /ws/proj/web/mysite.jsp maps to /ws/proj/web/.mysite.html, and a.b.jsp maps
        // to .a.b.html because only the last extension is removed. The leading dot keeps one
        // hidden file per source file, next to it.
        IFile file = ((FileEditorInput) getEditorInput()).getFile();
        IPath path = new Path(file.getLocation().makeAbsolute().toPortableString());
        path = path.removeFileExtension();  // mysite.jsp -> mysite
        String filename = new StringBuffer(".").append( path.lastSegment() ).append( ".html" ).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        path = path.removeLastSegments(1);
        path = path.append(filename);
        String tmpFileURL = path.toPortableString();
        return new File(tmpFileURL);
    }
    
    /**
     * Returns the control hosting the source editor's text editor.
     * 
     * @return Control
     */
    private Control getSourceControl() {
        return getSourceEditor().getTextViewer().getControl();
    }

	/**
	 * Check if the underlying file project has been closed.
	 * If it is, then close the editor, since it is no longer valid.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		
		// Only PRE_CLOSE is handled, and its resource is the project being closed.
		if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			// close the editor asynchronously in the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow()
							.getPages();
					for (int i = 0; i < pages.length; i++) {
						// Every page in the window is checked for this editor's input once the
						// file belongs to the closing project. Passing true to closeEditor saves
						// dirty contents before closing.
						if (((FileEditorInput) getSourceEditor()
								.getEditorInput()).getFile().getProject()
								.equals(event.getResource())) {
							IEditorPart editorPart = pages[i].findEditor(getSourceEditor()
											.getEditorInput());
							pages[i].closeEditor(editorPart, true);
						}
					}
				}
			});
		}
	}
    
    // it may return the title of a StructuredTextEditor
    public String getTitle() {
        String title = null;
        if (getSourceEditor() == null) {
            if (getEditorInput() != null) {
                title = getEditorInput().getName();
            }
        } else {
            title = getSourceEditor().getTitle();
        }
        if (title == null) {
            title = getPartName();
        }
        return title;
    }
    
    /**
     * @return the source editor of the webDesigner, or null without a webDesigner
     */
    public StructuredTextEditor getSourceEditor() {
        if(getWebDesigner()!=null){
            return getWebDesigner().getSourceEditor();
        }
        return null;
    }

    /** 
     * @return Returns the webDesigner.
     */
    public WebDesigner3 getWebDesigner() {
        return webDesigner;
    }

    /** (non-javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#getEditor(int)
     */
    protected IEditorPart getEditor(int thePageIndex) {
        StructuredTextEditor editor = null;
        // The split page also hosts the source text, so it maps to the same source editor. All
        // other pages have no nested editor.
        if ((thePageIndex == SOURCE_PAGE_IDX) || thePageIndex == SPLIT_PAGE_IDX) {
            if (webDesigner != null) {
                editor = webDesigner.getSourceEditor();
            }
        }
        return editor;
    }

    static Class cachedPalettePageClass;
    /** (non-Javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class theKey) {
        
        // The palette page is created on first request and reused afterwards;
        // all other adapters come from the source editor.
        
        Object result = null;
        // The GEF palette page class is resolved by name once and cached statically. If GEF is
        // absent, every adapter request throws NoClassDefFoundError.
        Class palettePageClass = cachedPalettePageClass;
        if (palettePageClass == null) {
            try {
                cachedPalettePageClass = palettePageClass = Class.forName("org.eclipse.gef.ui.views.palette.PalettePage"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        if (palettePageClass.equals(theKey)) {
            // One palette page is created per editor, on first request, and reused afterwards.
            if (webdesignerPalettePage == null && toolfolderManager != null) {
                webdesignerPalettePage = new WebdesignerPalettePage(
                        getPaletteViewProvider(),
                        ((CTabFolder) getContainer()));
            }
            result = webdesignerPalettePage;
        } else if (hasSourceEditor()) {
            // Other adapters come from the source editor first and from the superclass only when
            // that gives null. Without a source editor the result is null.
            result = getSourceEditor().getAdapter(theKey);
            if (result == null) {
                result = super.getAdapter(theKey);
            }
        }
        
        return result;
    }
    
    private boolean hasSourceEditor() {
        if (getSourceEditor() != null) {
            return true;
        } else {
            return false;
        }
    }

    /** (non-Javadoc)
     * @see org.eclipse.ui.part.MultiPageEditorPart#createSite(org.eclipse.ui.IEditorPart)
     */
    protected IEditorSite createSite(IEditorPart editor) {
        
        IEditorSite site = null;
        
        if (editor instanceof StructuredTextEditor) {
            
            // Only the source editor gets this site. It swaps in the source viewer action
            // contributor when our contributor provides one, and reports a content-type based id.
            site = new MultiPageEditorSite(this, editor) {
                public IEditorActionBarContributor getActionBarContributor() {
                    
                    // default action bar
                    IEditorActionBarContributor contributor = super
                            .getActionBarContributor();

                    IEditorActionBarContributor multiContributor = WebDesignerMultiPageEditor.this.getEditorSite()
                            .getActionBarContributor();
                    // use the source action bar of our contributor if available

                    if (multiContributor instanceof WebDesignerMultiPageEditorContributor) {

                        contributor = ((WebDesignerMultiPageEditorContributor) multiContributor)
                                .getSourceViewerActionContributor();
                    }
                    return contributor;
                };
                /*
                 * Reports the content type based source site id.
                 */
                public String getId() {
                    return getSiteId();
                };
            };
        } else {
            site = super.createSite(editor);
        }

        return site;
    }
    /**
     * Retrieve editor site Id
     */
    public String getSiteId() {
        // The result is the content type id with ".source" appended.
        return new StringBuffer(getContentTypeId()).append(".source").toString(); //$NON-NLS-1$
    }
    private String getContentTypeId() {
        String siteId = getSite().getId();
        // Only this exact site id maps to HTML. Every other id, including null, maps to JSP.
        if ("com.privavik.eclipse.webdesigner3.editors.html".equals(siteId)) { //$NON-NLS-1$
            return ContentTypeIdForHTML.ContentTypeID_HTML;
        } else {
            return ContentTypeIdForJSP.ContentTypeID_JSP;
        }
    }

    public void debugSwitchToSplitPage(){
    	// The literal 2 equals SPLIT_PAGE_IDX only when the design pages exist. Otherwise index 2
    	// is whatever page sits there, if any.
    	setActivePage(2);
    }
    
}
