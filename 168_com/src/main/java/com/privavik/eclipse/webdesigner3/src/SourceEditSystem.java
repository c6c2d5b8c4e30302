/*
 * Keeps the structured source editor of the web designer in step with its DOM model. synchronize
 * attaches one shared SourceNodeAdapter to every node and hooks selection, text, key and mouse
 * listeners, and unsynchronize removes those same objects. Node notifications come back through
 * the delegate callbacks, pass several filters (the propagation switch, a one-shot suppression
 * flag, an html/HEAD/BODY guard) and then reach the WebDesigner3 handlers. Viewer selections, text
 * edits and empty-caret clicks all go into selectionChanged, where a Timer debounces them before
 * handleSelectionChanged runs on the display thread. init must run first because it creates
 * sourceEditor, and dispose releases the edit model and stops the timer.
 */
package com.privavik.eclipse.webdesigner3.src;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.AbstractEditSystem;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.document.DocumentTypeImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SourceEditSystem extends AbstractEditSystem implements ISourceNodeAdapterDelegate, ISelectionChangedListener
{

    /**
     * Period in milliseconds of the selection timer; a selection is dispatched one to two periods
     * after the last change, that is between about 150 and 300 ms later.
     */
    private static final long SELECTION_TIMEOUT = 150;

    private StructuredTextEditor   sourceEditor;
    /**
     * Edit reference obtained lazily by getSourceModel; it must be given back through
     * releaseFromEdit in releaseModel.
     */
    private IDOMModel              sourceModel;
    /**
     * Created on the first selection change outside designer mode and cancelled in dispose; its
     * single task debounces every selection event.
     */
    private Timer                  selectionTimer;
    private SelectionTimerTask     selectionTimerTask;
    
    /**
     * Fires a selection change when a mouse-up or key-press leaves an empty text selection, so
     * plain caret moves also reach the debounced selection path.
     */
    private class StyledTextHelper implements MouseListener, KeyListener {
    	
    	public void mouseUp(MouseEvent theE) {
    		checkForEmptySelection();
    	}
    	
    	public void keyPressed(KeyEvent theEvent) {
    		checkForEmptySelection();
    	}
    	    	
    	public void mouseDoubleClick(MouseEvent theE) {
    	}

    	public void mouseDown(MouseEvent theE) {
    	}

    	public void keyReleased(KeyEvent theE) {
    	}
    	
    	private void checkForEmptySelection() {
    		ISelectionProvider provider = getSourceEditor().getSelectionProvider();
    		ISelection selection = provider.getSelection();
    		if (selection instanceof ITextSelection) {
    			ITextSelection textSelection = (ITextSelection) selection;
    			// Only zero-length selections are re-fired here; a non-empty selection produces no
    			// event from this helper.
    			if (textSelection.getLength() == 0) selectionChanged(new SelectionChangedEvent(provider, provider.getSelection())); 
    		}
    	}
    }
    
    /**
     * ISourceEditorListener instances told of every text selection in handleSelectionChanged;
     * being a set, a listener added twice is notified once.
     */
    private Set						sourceEditorListeners		= new HashSet();

    /**
     * Set by sourceEditorNodeAdded when a half-typed tag appears, and cleared by the next
     * structure change, which it swallows.
     */
    private boolean suppressNextStructureChange = false;

    /**
     * One adapter instance is shared by every node of the tree; removal works by passing this same
     * instance.
     */
    private final SourceNodeAdapter nodeListener = new SourceNodeAdapter( this );
    /**
     * Kept so unsynchronize can remove the exact listener that synchronize added.
     */
    private ITextListener	 textListener;
	private StyledTextHelper textHelper = null;

    public SourceEditSystem( WebDesigner3 theWebDesigner )
    {
        super( theWebDesigner );
    }

    public void init( IEditorPart theEmbeddingEditor )
    {
        // Created here, so init must precede synchronize, getSourceModel and every other use of
        // sourceEditor.
        sourceEditor = new WebDesignerStructuredTextEditor(getWebDesigner());
        sourceEditor.setEditorPart( theEmbeddingEditor );
    }

    public StructuredTextEditor getSourceEditor()
    {
        return sourceEditor;
    }

    protected boolean synchronize()
    {
        IDOMModel model = getSourceModel();

        // Every existing node needs the adapter before editing starts, otherwise its changes are
        // never reported to this delegate.
        addNodeAdaptersToTree( model.getDocument() );
        sourceEditor.getTextViewer().addSelectionChangedListener( this );
        
        // Turns each text edit into a selection at the changed range, e.g. an edit reported at
        // offset 40 with length 0 becomes an empty selection at 40, which then follows the
        // debounced selection path.
        textListener = new ITextListener() {
        	public void textChanged(TextEvent event) {
        		TextSelection selection = new TextSelection(event.getOffset(), event.getLength());
        		ISelectionProvider selectionProvider = getSourceEditor().getSelectionProvider();
        		SelectionChangedEvent selectionChangedEvent = new SelectionChangedEvent(selectionProvider, selection);
				selectionChanged(selectionChangedEvent);
        	}        	
        };
        sourceEditor.getTextViewer().addTextListener(textListener);
        StructuredTextViewer textViewer = sourceEditor.getTextViewer();
        // getStyledTextHelper returns one cached instance, so the same object can later be removed
        // in unsynchronize.
        textViewer.getTextWidget().addKeyListener(getStyledTextHelper());
        textViewer.getTextWidget().addMouseListener(getStyledTextHelper());
        
        return true;
    }

    /**
     * Undoes synchronize step by step; it relies on the same textListener and helper objects, so
     * it belongs after a synchronize call.
     */
    protected boolean unsynchronize()
    {
        removeNodeAdaptersFromTree( getSourceModel().getDocument() );
        
        sourceEditor.getTextViewer().removeSelectionChangedListener( this );
        sourceEditor.getTextViewer().removeTextListener(textListener);
        
        // Cleared so a later synchronize installs a fresh listener.
        textListener = null;
        
        StructuredTextViewer textViewer = sourceEditor.getTextViewer();
        textViewer.getTextWidget().removeKeyListener(getStyledTextHelper());
        textViewer.getTextWidget().removeMouseListener(getStyledTextHelper());
        
        return true;
    }
    
    /**
     * Walks the whole subtree depth-first and detaches nodeListener from each node that currently
     * reports a SourceNodeAdapter.
     */
    private void removeNodeAdaptersFromTree( IDOMNode theNode)
    {
        
        if (theNode != null) {
	        
	        // Resolves the SourceNodeAdapter class once by name and caches it in the shared static
	        // field; a failed lookup becomes a NoClassDefFoundError.
	        Class adapterClass = sourceNodeAdapterClass;
	        if (adapterClass == null) {
	            try {
	                adapterClass = Class.forName( "com.privavik.eclipse.webdesigner3.src.SourceNodeAdapter" );
	            } catch (ClassNotFoundException e1) {
	                throw new NoClassDefFoundError(e1.getMessage());
	            }
	            sourceNodeAdapterClass  = adapterClass;
	        }  
	        
	        final Object adapter = theNode.getAdapterFor( adapterClass );
	        if (adapter != null) {
	        	theNode.removeAdapter(nodeListener);
	        }
        }
               
        // Children are visited even when this node had no adapter, so a partly attached tree is
        // still fully cleared.
        NodeList list = theNode.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
        {
            removeNodeAdaptersFromTree( (IDOMNode) list.item( i ) );
        }
    }

    /**
     * Adds the source editor listener.
     *
     * @param theListener the listener
     */
    public void addSourceEditorListener(ISourceEditorListener theListener) {
        // Null listeners are ignored rather than stored, so the notify loop never receives null.
        if(theListener == null) return;
        sourceEditorListeners.add(theListener);
    }

    /**
     * Removes the source editor listener.
     *
     * @param theListener the listener
     */
    public void removeSourceEditorListener(ISourceEditorListener theListener) {
        if(theListener == null) return;
        sourceEditorListeners.remove(theListener);
    }

    // Cached lookup of the SourceNodeAdapter class
    static Class sourceNodeAdapterClass;
    
    /**
     * Mirror of removeNodeAdaptersFromTree: attaches nodeListener to each node in the subtree that
     * has none, so calling it again on an already adapted subtree adds no second
     * SourceNodeAdapter.
     */
    protected void addNodeAdaptersToTree( IDOMNode theNode)
    {
        
        if (theNode != null) {
            
        	Class adapterClass = sourceNodeAdapterClass;
            if (adapterClass == null) {
                try {
                    adapterClass = Class.forName( "com.privavik.eclipse.webdesigner3.src.SourceNodeAdapter" );
                } catch (ClassNotFoundException e1) {
                    throw new NoClassDefFoundError(e1.getMessage());
                }
                sourceNodeAdapterClass  = adapterClass;
            }           
            
            final Object adapter = theNode.getAdapterFor( adapterClass );
            if (adapter == null) {
            	theNode.addAdapter(nodeListener);
            }
        }
               
        NodeList list = theNode.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
        {
            addNodeAdaptersToTree( (IDOMNode) list.item( i ) );
        }
    }

    public IDOMModel getSourceModel()
    {
        // Looked up only once; the model stays cached until releaseModel, and stays null when the
        // editor's document is not an IStructuredDocument.
        if (sourceModel == null) {
            IDocument document = sourceEditor.getDocumentProvider().getDocument( sourceEditor.getEditorInput() );
            if (document instanceof IStructuredDocument) {
                // getExistingModelForEdit takes an edit reference on a model that is already
                // loaded; it is balanced by releaseFromEdit in releaseModel.
                sourceModel = (IDOMModel) StructuredModelManager.getModelManager().getExistingModelForEdit(document);
            }
        }
        
        return sourceModel;
    }

    public void dispose()
    {
        releaseModel();
        if (selectionTimer != null)
        {
            // Nulling the timer lets a later selection change build a new Timer and task.
            selectionTimer.cancel();
            selectionTimer = null;
        }
    }

    public void releaseModel()
    {
        if (sourceModel != null)
        {
            sourceModel.releaseFromEdit();
            sourceModel = null;
        }
    }

    public IDOMDocument getSourceDocument()
    {
        return getSourceModel().getDocument();
    }

    public void setFocus()
    {
        getSourceEditor().setFocus();
    }

    public void sourceEditorTextNodeModified( Text theText, Object theNewValue )
    {
        if (!isEventPropogationEnabled()) {
            return;
        }
        
        // Text nodes that are already detached from the tree are logged and dropped.
        if (theText.getParentNode() == null) {
            WebDesigner3Plugin.getDefault().log( IStatus.INFO, "Ignoring modified text node with null parent.", null);
            return;
        }
        
        // Only string values are forwarded to handleSourceTextModified.
        if (theNewValue instanceof String && theText != null) {
            getWebDesigner().handleSourceTextModified( theText, (String) theNewValue );
        }
    }
    
    public void sourceEditorNodeAdded( Node theNewNode )
    {  
        // Runs first and regardless of the propagation switch, so nodes inserted while propagation
        // is off still report their later changes.
        addNodeAdaptersToTree( (IDOMNode) theNewNode );
        // The doctype and the document element are adopted but never set the suppression flag.
        if (theNewNode instanceof DocumentTypeImpl || theNewNode.equals(theNewNode.getOwnerDocument().getDocumentElement())) {
            return;
        } 
        
        // a lone "<" or an unclosed start tag suppresses the next structure change
        if(DOMUtil.isTextNode(theNewNode)) {
            Text tn = (Text) theNewNode;
            // The value is trimmed, so a text node of " < " counts as well.
            if("<".equals(tn.getNodeValue().trim())) {
                suppressNextStructureChange = true;
            }
        }
        else if(DOMUtil.isElementNode(theNewNode)) {
            ElementImpl ei = (ElementImpl) theNewNode;
            // An element whose start tag is not yet closed, for instance while "<div" is being
            // typed, also sets the flag; end-tag nodes do not.
            if(!ei.isEndTag() && !ei.isStartTagClosed()) {
                suppressNextStructureChange = true;
            }
        }
    }

    public void sourceEditorNodeRemoved( Node theRemovedNode )
    {
        // Removals are accepted but forwarded nowhere.
        if (!isEventPropogationEnabled()) {
            return;
        }
    }

    public void sourceEditorNodeStructureChanged(Node theNode)
    {
        if ( !isEventPropogationEnabled() ) {
            return;
        }

        // One-shot: only the first structure change after a half-typed tag is swallowed; when
        // propagation is off the early return above leaves the flag set for a later event.
        if (suppressNextStructureChange) {
            suppressNextStructureChange = false;
            return;
        }

        // changes involving html, HEAD or BODY can't be synchronized
       String[] foundNodeName = new String[1];
        if ( DOMUtil.subTreeContainsNodes( theNode, new String[] { "html", "HEAD", "BODY" }, foundNodeName ) )
        {
            // The designer is marked unsynchronized instead of receiving the change.
            unsync(foundNodeName[0]);
            return;
        }
          
        getWebDesigner().handleSourceNodeStructuredChanged( theNode );
    }

    public void sourceEditorElementAttributeChanged( Element theElement, String theAttrName, String theOldValue, String theNewValue )
    {
        if (!isEventPropogationEnabled()) {
            return;
        }
        
        // A null element, an empty attribute name or a null new value is treated as a removal,
        // e.g. an attribute going from "a" to null calls handleSourceElementAttrRemoved.
        if (theElement == null ||
            Util.isNullOrEmpty( theAttrName ) ||
            theNewValue == null) {
            getWebDesigner().handleSourceElementAttrRemoved( theElement, theAttrName );
        } else {
            getWebDesigner().handleSourceElementAttrChanged( theElement, theAttrName, theNewValue );
        }
    }

    public IFile getSourceFile()
    {
        IEditorInput editorInput = getSourceEditor().getEditorInput();
        
        // Returns null, after logging, for inputs that are not FileEditorInput.
        if ( !(editorInput instanceof FileEditorInput) ) {
            WebDesigner3Plugin.getDefault().log("Could not resolve editorInput to IFile.", null);
            return null;
        }
        FileEditorInput fileInput = (FileEditorInput) editorInput;
        return fileInput.getFile();
    }
    
    public void setSourceSelection(int theStartOffset, int theEndOffset)
    {
        IDocument document = getSourceEditor().getTextViewer().getDocument();
        // End offset is exclusive: (10, 25) selects offset 10 with length 15.
        int length = theEndOffset - theStartOffset;
        TextSelection textSelection = new TextSelection(document, theStartOffset, length );
        ISelectionProvider selectionProvider = getSourceEditor().getSelectionProvider();
        selectionProvider.setSelection(textSelection);
    }
    
    /**
     * Receives selection changes and schedules their handling on a timer.
     */
    public void selectionChanged (final SelectionChangedEvent theEvent)
    {
        // Selection changes are ignored while the designer mode is active, and no timer is started
        // for them.
        if (getWebDesigner().isInDesignerMode() ) {
            return;
        }

        if (selectionTimer == null)
        {
            selectionTimer = new Timer();
            selectionTimerTask = new SelectionTimerTask();
            // Runs at once and then every SELECTION_TIMEOUT ms until dispose; the task only acts
            // when a selection is pending.
            selectionTimer.scheduleAtFixedRate( selectionTimerTask, 0, SELECTION_TIMEOUT);
        }
        
        selectionTimerTask.selectionChanged( theEvent );
    }

    /**
     * Called on the display thread from the timer task; text selections reach the designer only
     * while propagation is enabled, but the registered listeners are notified either way.
     */
    public void handleSelectionChanged( final SelectionChangedEvent theEvent )
    {
        ISelection selection = theEvent.getSelection();
        if (selection instanceof ITextSelection)
        {
        	if (isEventPropogationEnabled()) {
        		getWebDesigner().handleSourceSelectionChanged( theEvent );
            }

            Iterator i = sourceEditorListeners.iterator();
            while (i.hasNext())
            {
                ISourceEditorListener listener = (ISourceEditorListener) i.next();
                // Each listener is isolated: its exception is logged and the remaining listeners
                // still run.
                try
                {
                    listener.editorSelectionChanged((ITextSelection) selection);
                }
                catch (Exception ex)
                {
                    WebDesigner3Plugin.getDefault().log(ex.getMessage() != null ? ex.getMessage() : "",ex);
                }
            }
        }
    }

    /**
     * Debounce: each incoming event sets skipTask and selectionPending; the next tick only clears
     * skipTask, and the tick after that dispatches the latest event if no new one arrived. Example
     * with ticks every 150 ms: an event at 160 ms is skipped at tick 300 and handled at tick 450.
     * Only the most recent event is kept.
     */
    private class SelectionTimerTask extends TimerTask
    {
        private boolean skipTask = false;
        private boolean selectionPending = false;
        private Object mutex = new Object();
        private SelectionChangedEvent event;

        public void selectionChanged( SelectionChangedEvent theEvent )
        {
            // Events arriving while propagation is off are dropped, not queued.
            if (!isEventPropogationEnabled()) {
                return;
            }
            
            event = theEvent;
            synchronized (mutex)
            {
                skipTask = true;
                selectionPending = true;
            }
        }
        
        private boolean shouldContinueTask() {
            synchronized (mutex)
            {
                // Returns true at most once per pending selection, because it clears
                // selectionPending under the mutex.
                if (skipTask || !selectionPending) {
                    return false;
                }
                selectionPending = false;
                return true;
            }
        }

        public void run()
        {
            if ( shouldContinueTask() )
            {
                // The timer thread hands the work to the display thread, where
                // handleSelectionChanged runs with the stored event.
                SWTUtil.invokeOnDisplayThread( new Runnable() {
                    public void run() {
                        handleSelectionChanged( event );
                    }
                } );
            } else
            {
                // A skipped tick re-arms the task, so the following tick can dispatch.
                skipTask = false;
            }

        }

    }

    public void documentChanged( Document theDocument, int theEventType, Object theChangedFeature, Object theOldValue, Object theNewValue, int thePos )
    {
        // Any document event that SourceNodeAdapter does not otherwise classify marks the designer
        // as out of sync.
        getWebDesigner().setSynchronized( false );
    }

    private void unsync( final String node )
	{
    	// The notice, subject to preferences, is requested before the designer is marked out of
    	// sync.
    	informAboutHeadChanges( node );
		getWebDesigner().setSynchronized( false );
	}

	/**
	 * Shows the can't-sync notice only when the "resync.manually" preference is on and the toggle
	 * has not been ticked; the dialog stores the toggle under the same "head.change.message.pref"
	 * key, where the value "always" suppresses future notices.
	 */
	public static void informAboutHeadChanges(final String nodeName) {
        if (WebDesigner3Plugin.getDefault().getPreferenceStore().getBoolean( "resync.manually" )) {
            String dontTellUser = WebDesigner3Plugin.getDefault().getPreferenceStore().getString( "head.change.message.pref" );
            if (! "always".equals( dontTellUser ) ) {
                SWTUtil.postOnDisplayQueue( new Runnable() {
                	public void run() {
                        String message = Util.format( Messages.SourceEditSystem_message_cant_sync_changes_for_node_dialog, nodeName );
                        MessageDialogWithToggle.openInformation( UIUtil.getActiveShell(), Messages.SourceEditSystem_title_cant_sync_changes_for_node_dialog, message, Messages.SourceEditSystem_check_dont_remind, false, WebDesigner3Plugin.getDefault().getPreferenceStore(), "head.change.message.pref");
                	}
                } );
            }
        }
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.webdesigner3.src.ISourceNodeAdapterDelegate#sourceEditorCDATANodeModified(org.w3c.dom.CDATASection, java.lang.Object)
     */
    public void sourceEditorCDATANodeModified(CDATASection section,	Object theNewValue) {
        if (!isEventPropogationEnabled()) {
            return;
        }
        
        // Non-string values and null sections are ignored.
        if (theNewValue instanceof String && section != null) {
            getWebDesigner().handleSourceCDATAModified( section, (String) theNewValue );
        }		
	}

	/**
	 * Lazily builds the single helper so the add and remove calls in synchronize and unsynchronize
	 * use the same instance.
	 */
	private StyledTextHelper getStyledTextHelper() {
		if (textHelper == null) textHelper = new StyledTextHelper();
		return textHelper;
	}
}
