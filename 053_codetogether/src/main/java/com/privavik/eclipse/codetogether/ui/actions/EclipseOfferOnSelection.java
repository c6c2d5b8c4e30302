/*
 * Tracks text selections in every workbench window and, once a selection spanning two or more
 * lines has stayed unchanged for 2.5 seconds, shows a small bordered link just below its last
 * line. Listeners are attached to the windows and pages that exist at setup and to those opened
 * later. Text editors are hooked so that selection, caret and scroll events reach
 * selectionChanged(ITextEditor, ISelection). That method hides any visible offer and restarts one
 * shared UIJob, whose run calls showOffer to build or reuse one popup per window, placed in shell
 * coordinates. scrollingChanged then keeps the popup under the selection, and subclasses supply
 * the link text and click handling.
 */
package com.privavik.eclipse.codetogether.ui.actions;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.preferences.CodeTogetherPreferencePage;

import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * A single instance acts as window, page, part, workbench-selection, viewer-selection and caret
 * listener at once, so every editor in every window feeds the same job and the same per-window
 * offer map.
 */
public abstract class EclipseOfferOnSelection implements IWindowListener, IPageListener, IPartListener2, ISelectionListener, ISelectionChangedListener, CaretListener{

    public static final String[] CHANNELS = {"#codetogether-dev", "#codetogether-pilot", "#myeclipse", "#ides-testing",
            "#portal-dev", "#viper-dev"};
    
    class UnstyledComposite extends Composite{
        
        UnstyledComposite(Composite parent,int style){
            super(parent, style);
        }
        
        protected void checkSubclass() {}
    }
    
    class UnstyledLink extends Link{
        
        UnstyledLink( Composite parent, int style ) {
            super( parent, style );
        }
        
        /**
         * Overriding checkSubclass with an empty body is what lets Link be subclassed, since SWT's
         * default check rejects widget subclasses outside its own packages.
         */
        protected void checkSubclass() {}
    }
    
    /**
     * Draws a one-pixel outline on the composite it paints, using size minus one so the right and
     * bottom edges fall inside the control. Gray is fetched lazily from the first event's display
     * and is a system color, so nothing here disposes it.
     */
    class BorderPainter implements PaintListener{
        public Color borderColor;

        public void paintControl( PaintEvent e ) {
            Composite comp=(Composite) e.widget;
            if(borderColor==null){
                borderColor=e.display.getSystemColor( SWT.COLOR_GRAY );
            }
            e.gc.setForeground( borderColor );
            e.gc.drawRectangle( 0, 0, comp.getSize().x-1, comp.getSize().y-1 );
        }
    }
    
    /**
     * Called by showOffer on every display, after the link exists; it must set offer.linkText and
     * the link's initial text, because the composite is sized from that text right afterwards.
     */
    public abstract void setupLinkText(WindowOffer offer);
    
    /**
     * Called only when a window's link is first created, so listeners added here stay for that
     * link's whole life.
     */
    public abstract void setupLinkListener(WindowOffer offer);
    
    
    
    
    /**
     * One instance serves all windows: editor and selection are overwritten on each schedule and
     * cleared by hideOffer, so only the latest request survives the delay.
     */
    class OfferJob extends UIJob {

        ITextEditor editor;
        ITextSelection selection;
        
        OfferJob() {
            super( "Track selection" ); //$NON-NLS-1$
            // System jobs are not shown in the progress UI.
            setSystem(true);
        }

        public IStatus runInUIThread( IProgressMonitor monitor ) {
            // The preference is checked again here because it may have been switched off during
            // the 2.5 second delay.
            if(CodeTogetherPreferencePage.isOfferOnSelection()){
                showOffer( editor, selection );
            }
            return Status.OK_STATUS;
        }
        
    }
    
    /**
     * Per-window popup state: composite and link are created once in showOffer and reused, bounds
     * holds the shell-relative rectangle that scrollingChanged moves, and shownIn is the editor
     * the popup was last placed for.
     */
    class WindowOffer{
        IWorkbenchWindow window;
        ITextEditor shownIn;
        
        Composite composite;
        Link link;
        
        Rectangle bounds;
        
        public String linkText;
        public ITextSelection selection;
    }

    private OfferJob offerJob=new OfferJob();
    
    /**
     * One entry per window, created the first time showOffer runs for that window.
     */
    private WeakHashMap<IWorkbenchWindow, WindowOffer> windowOffers = new WeakHashMap<IWorkbenchWindow, WindowOffer>();

    /**
     * Shared by every window's link: lastFont is one point smaller than the editor font described
     * by lastFD, and a new Font is built only when that font data changes.
     */
    private FontData lastFD;
    private Font lastFont;
    
    
    /**
     * setupEventHandling runs later on the UI thread, so no listener is attached yet when the
     * constructor returns.
     */
    public EclipseOfferOnSelection() {
        EclipseEditingService.runInUIAsync( ()->                    
                    setupEventHandling()
        );
    }

    /**
     * Covers windows and pages that exist now; windowOpened and pageOpened cover later ones.
     * Editors opened before this point produce no partOpened event, so only the active editor is
     * hooked here.
     */
    private void setupEventHandling() {
        IWorkbench workbench=PlatformUI.getWorkbench();
        workbench.addWindowListener( this );
        for(IWorkbenchWindow window: workbench.getWorkbenchWindows() ){
            window.addPageListener( this );
            for(IWorkbenchPage page: window.getPages() ){
                page.addPartListener( this );
                page.addSelectionListener( this );
            }
        }
        
        
        //hook existing editor
        try{
            // With no active window, page or editor, the chain throws or yields null, and an
            // exception lands in the catch and is logged.
            IEditorPart editor=workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            if(editor instanceof ITextEditor){
                ITextEditor textEditor=(ITextEditor) editor;
                hookEditorListeners(textEditor);
            }
        }catch(Exception e){
            CodeTogetherCore.log( e );
        }
    }

    /**
     * Links the editor to its text widget so widget-level events can find it again, then listens
     * for viewer selection, caret moves and vertical scrolling.
     */
    private void hookEditorListeners( ITextEditor textEditor) {
        ITextViewer viewer=EclipseEditingService.getTextViewer( textEditor );
        if(viewer!=null){
            //add editor to data so we can get to it in the events
            viewer.getTextWidget().setData( "codetogether.editor", textEditor );
            viewer.getSelectionProvider().addSelectionChangedListener( this );
            viewer.getTextWidget().addCaretListener( this );
            try{
                // getVerticalBar returns null when the widget has no vertical scroll bar; the
                // resulting exception is logged, and the listeners added above stay attached.
                viewer.getTextWidget().getVerticalBar().addSelectionListener( new ScrollingListener(textEditor)  );
            }catch(Exception e){
                CodeTogetherCore.log( e );
            }
        }
    }
    
    /**
     * Binds each scroll bar listener to its own editor, so scrollingChanged knows which editor
     * scrolled.
     */
    private final  class ScrollingListener extends SelectionAdapter{
        private final ITextEditor editor;

        private ScrollingListener( ITextEditor editor ) {
            this.editor = editor;
        }

        public void widgetSelected( SelectionEvent e ) {
            scrollingChanged( editor );
        }
    }

    /**
     * Workbench selections arrive from any part, and only those from text editors are passed on.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if(part instanceof ITextEditor){
            selectionChanged((ITextEditor)part, selection);
        }
        
    }
    
    public void partBroughtToTop(IWorkbenchPartReference partRef) {        
    }

    public void partClosed(IWorkbenchPartReference partRef) {
    }

    public void partDeactivated(IWorkbenchPartReference partRef) {
    }

    public void partOpened(IWorkbenchPartReference partRef) {
        if(partRef instanceof IEditorReference){
            IEditorReference ref=(IEditorReference) partRef;
            // getEditor(true) restores the editor if needed, so a newly opened text editor is
            // always available to hook.
            IEditorPart part=ref.getEditor( true );
            if(part instanceof ITextEditor){
                hookEditorListeners( (ITextEditor) part );
            }
        }
    }
    
    public void partHidden(IWorkbenchPartReference partRef) {
    }

    public void partVisible(IWorkbenchPartReference partRef) {
    }

    public void partInputChanged(IWorkbenchPartReference partRef) {
    }

    public void pageActivated(IWorkbenchPage page) {
    }

    public void pageClosed(IWorkbenchPage page) {
    }

    public void pageOpened(IWorkbenchPage page) {
        page.addPartListener( this );
    }

    public void windowActivated(IWorkbenchWindow window) {
    }

    public void windowDeactivated(IWorkbenchWindow window) {
    }

    public void windowClosed(IWorkbenchWindow window) {
    }

    /**
     * New windows get the same page-level listeners as the windows present at setup.
     */
    public void windowOpened(IWorkbenchWindow window) {
        window.addPageListener( this );
        for(IWorkbenchPage page: window.getPages() ){
            page.addPartListener( this );
            page.addSelectionListener( this );
        }
    }

    /**
     * The editor is found through the data key set in hookEditorListeners; unhooked widgets return
     * null and are ignored. The selection is read again after the current event finishes, so it
     * includes the caret move, and any exception is dropped.
     */
    public void caretMoved( CaretEvent event ) {
        try{
            //find the original editor
            IEditorPart part=(IEditorPart) event.widget.getData( "codetogether.editor" );
            if(part!=null && part instanceof ITextEditor){

                //we need to fire a selection change event in the UI thread... caret event is fired inside swt notification
                Display.getCurrent().asyncExec(()->{
                    //shouldn't even have this check here but I want to be extra safe as we swallow any exception
                    ITextEditor editor=(ITextEditor) part;
                    if(editor.getSelectionProvider()!=null){
                        selectionChanged(editor, editor.getSelectionProvider().getSelection());
                    }
                });
            }
        }catch(Exception e){
            
        }
    }

    /**
     * Viewer selection events look up the editor through the same widget data key; a source that
     * is not an ITextViewer throws, and the exception is dropped.
     */
    public void selectionChanged( SelectionChangedEvent event ) {
        try{
            ITextViewer viewer=(ITextViewer) event.getSource();
            IEditorPart part=(IEditorPart) viewer.getTextWidget().getData( "codetogether.editor" );
            if(part!=null && part instanceof ITextEditor){
                selectionChanged( (ITextEditor) part, event.getSelection() );
            }
        }catch(Exception e){
            
        }
    }

    void selectionChanged(ITextEditor textEditor, ISelection selection) {
        hideOffer(textEditor.getSite().getPage().getWorkbenchWindow() );

        if(!selection.isEmpty() && selection instanceof ITextSelection){
            ITextSelection textSel=(ITextSelection) selection;
            if(textSel.getLength()>0 && textSel.getStartLine()!=textSel.getEndLine()){
                scheduleOffer( textEditor, textSel );
            }
        }
    }

    /**
     * Activating a view hides the offer. Activating an editor hides it only when that editor is
     * not the job's current target; getPart(false) returns null for an editor that is not yet
     * restored, and then nothing happens.
     */
    public void partActivated( IWorkbenchPartReference partRef  ) {
        if(!(partRef instanceof IEditorReference)){
            hideOffer( partRef.getPage().getWorkbenchWindow() );
        }else{
            IEditorPart part=(IEditorPart) partRef.getPart( false );
            if(part!=null && offerJob.editor!=part){
                hideOffer( partRef.getPage().getWorkbenchWindow() );
            }
        }
    }
    
    
    /**
     * Cancelling and then scheduling restarts the 2500 ms delay, so the offer appears only once
     * the selection has stayed unchanged that long; a selection that keeps changing every second
     * never gets one.
     */
    protected void scheduleOffer( ITextEditor textEditor, ITextSelection selection ) {
        if(CodeTogetherPreferencePage.isOfferOnSelection()){
            offerJob.editor=textEditor;
            offerJob.selection=selection;
            offerJob.cancel();
            offerJob.schedule( 2500 );
        }
    }
    

    /**
     * Runs on the UI thread from OfferJob. It hides the offer and returns for files whose location
     * URI has the ctfile scheme and while IDEClientService reports a connection. Otherwise it
     * computes the point below the selection, creates the popup the first time for the window,
     * refreshes its font and text, and shows it there. Any failure is logged.
     */
    protected void showOffer( ITextEditor editor, ITextSelection selection ) {
        try{
            IWorkbenchPage page=editor.getSite().getPage();
            IWorkbenchWindow window=page.getWorkbenchWindow();
            
            //do not show for ctfile files
            try{
                IFile file=editor.getEditorInput().getAdapter( IFile.class );
                // A URI without a scheme makes this throw, and the inner catch swallows it, so the
                // offer goes ahead.
                if(file!=null && file.getLocationURI().getScheme().equals( "ctfile" )){
                    hideOffer(window);
                    return;
                }
            }catch(Exception e){
            }
            
            if(IDEClientService.getInstance().isConnected()){
                hideOffer(window);
                return;
            }
            
            WindowOffer offerLookup = windowOffers.get(window);
            if(offerLookup==null){
                offerLookup=new WindowOffer();
                offerLookup.window=window;
                windowOffers.put( window, offerLookup );
            }
            WindowOffer offer = offerLookup;

            ITextViewer viewer=EclipseEditingService.getTextViewer( editor );
            if(viewer!=null){
                offer.shownIn=editor;
                StyledText text=viewer.getTextWidget();
                // x is the selection's start offset and y its length, so x+y is its end offset.
                Point rawSelection=text.getSelectionRange();
                
                int yEnd=text.getLocationAtOffset( rawSelection.x+rawSelection.y ).y;
                int endLine=text.getLineAtOffset(rawSelection.x+rawSelection.y);
                
                if(rawSelection.x+rawSelection.y!=text.getOffsetAtLine( endLine )){
                    yEnd+=text.getLineHeight(); //show below last selected line
                }
                
                
                // The popup must fit one line height inside the widget and must not sit in the
                // first line. With a 400 px widget and 20 px lines, a yEnd of 390 (410 > 400) or
                // 10 (10 < 20) hides it.
                if(yEnd+text.getLineHeight()>text.getSize().y || yEnd<text.getLineHeight()){
                    hideOffer(window);
                    return;
                }
                
                // The popup is a child of the shell, so the widget point is converted to display
                // coordinates and then to shell coordinates. Using the client area's x aligns it
                // with the text's left edge.
                Point offerAt = text.toDisplay(text.getClientArea().x, yEnd);
                offerAt=window.getShell().toControl(offerAt);

                if(offer.composite==null){
                    // Parented to the shell so it can float over the editor; NO_FOCUS keeps it
                    // from taking keyboard focus.
                    offer.composite=new UnstyledComposite(window.getShell(), SWT.NO_FOCUS);
                    offer.composite.addPaintListener( new BorderPainter() );
                    // Moves it to the top of the shell's z-order so sibling controls do not cover
                    // it.
                    offer.composite.moveAbove(null);
                    GridLayoutFactory.fillDefaults().margins( 2, 1 ).applyTo( offer.composite );
                    
                    offer.link=new UnstyledLink(offer.composite,SWT.NO_FOCUS);
                    offer.link.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_DARK_GRAY ) );
                    offer.composite.setBackground( text.getBackground() );
                    setupLinkListener(offer);
                    
                    // On hover, the short text from setupLinkText is swapped for the full linkText
                    // and the composite is resized to fit. The equality check skips this work on
                    // later hovers.
                    offer.link.addMouseTrackListener( new MouseTrackAdapter() {
                        public void mouseHover( MouseEvent e ) {
                            if(!offer.link.getText().equals( offer.linkText )){
                                offer.link.setText( offer.linkText );
                                Point size = offer.composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                                offer.composite.setSize(size);
                            }
                        }
                    } );
                }

                // Only the first FontData entry is used, and the new font is one point smaller in
                // normal style.
                FontData fd=text.getFont().getFontData()[0];
                if(lastFD==null || !fd.equals( lastFD )){
                    lastFD=fd;
                    Font toDispose=lastFont;
                    lastFont=new Font( window.getShell().getDisplay(), fd.getName(), fd.getHeight()-1, SWT.NORMAL );
                    // Every link shares lastFont, so all existing links switch over before the old
                    // font is released.
                    for(WindowOffer other: windowOffers.values()){
                        if(other.link!=null && !other.link.isDisposed()){
                            other.link.setFont( lastFont );
                        }
                    }
                    // The old font is disposed only after every window's link has been switched
                    // to the new one.
                    if(toDispose!=null){
                        toDispose.dispose();
                    }
                }
                offer.link.setFont( lastFont );
                
                setupLinkText(offer);                
                // Sized after setupLinkText, so the popup first fits the short initial text.
                Point size = offer.composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);

                offer.selection=selection;
                offer.shownIn=editor; 
                // bounds is kept so scrollingChanged can move the same rectangle.
                offer.bounds=new Rectangle(offerAt.x, offerAt.y, size.x, size.y);
                offer.composite.setBounds(offer.bounds);
                offer.composite.setVisible( true );
            }
        }catch(Exception e){
            CodeTogetherCore.log( e );
        }
    }

    /**
     * Runs on every vertical scroll. It acts only when this window's offer was placed for this
     * editor. It repeats showOffer's position math for the current selection and then either hides
     * the popup or moves it, keeping its size. A hidden popup that fits is moved but stays hidden.
     */
    protected void scrollingChanged( ITextEditor editor ) {
        IWorkbenchWindow window=editor.getSite().getWorkbenchWindow();
        WindowOffer offer = windowOffers.get(window);
        if(offer!=null && offer.bounds!=null && offer.shownIn==editor){
            ITextViewer viewer=EclipseEditingService.getTextViewer( editor );
            if(viewer!=null){
                offer.shownIn=editor;
                StyledText text=viewer.getTextWidget();
                Point rawSelection=text.getSelectionRange();
                
                int yEnd=text.getLocationAtOffset( rawSelection.x+rawSelection.y ).y;
                
                int endLine=text.getLineAtOffset(rawSelection.x+rawSelection.y);
                
                if(rawSelection.x+rawSelection.y!=text.getOffsetAtLine( endLine )){
                    yEnd+=text.getLineHeight(); //show below last selected line
                }
                
                if(yEnd+text.getLineHeight()>text.getSize().y || yEnd<text.getLineHeight()){
                    hideOffer(window);
                }else{
                    Point offerAt = text.toDisplay(text.getClientArea().x, yEnd);
                    offerAt=window.getShell().toControl(offerAt);
                    
                    offer.bounds.x=offerAt.x;
                    offer.bounds.y=offerAt.y;
                    offer.composite.setLocation( offerAt );
                }
                
            }
        }
    }

    /**
     * The job is shared, so this cancels a pending offer for every window, while only this
     * window's popup is hidden. The WindowOffer and its widgets are kept for reuse.
     */
    protected void hideOffer( IWorkbenchWindow window ) {
        offerJob.cancel();
        if(offerJob.editor!=null){
            offerJob.editor=null;
            offerJob.selection=null;
        }

        WindowOffer offer = windowOffers.get(window);
        if(offer!=null && offer.composite!=null){
            offer.composite.setVisible( false );
        }
    }
}
