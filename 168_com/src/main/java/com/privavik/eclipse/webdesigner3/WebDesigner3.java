/*
 * Keeps a source text editor and a Mozilla-based design view of the same document in step. Each
 * handleX method is called from one side with a change, and it passes the change to the
 * DOMCoordinator, which applies it to the other side. Before the sync, event propagation is turned
 * off on the side being updated, and it is turned back on afterwards, so the applied change is not
 * sent back as a new event. The synchronized flag is kept here and pushed to both edit systems,
 * and listeners hear about it only when its value actually flips.
 */
package com.privavik.eclipse.webdesigner3;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;
import com.privavik.eclipse.webdesigner3.src.SourceEditSystem;
import com.privavik.eclipse.webdesigner3.toolbar.EmbeddedToolfolderManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsIDOMText;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class WebDesigner3 {	
	/**
	 * Held in a HashSet, so a listener added twice is stored once and gets one call per change;
	 * the order of calls is not defined.
	 */
	private Collection synchronizationListeners = new HashSet();
	private SourceEditSystem srcEditSystem;
	private DesignEditSystem designEditSystem;
	/**
	 * Mirrors the last value given to setSynchronized and is compared against the next one to
	 * decide whether listeners are told.
	 */
	private boolean webDesignerSynchronized = false;
	private DOMCoordinator domCoordinator = null;
	private EmbeddedToolfolderManager toolFolder;
    
    
    /**
     * Both edit systems and the coordinator get this instance, so they can call back into the
     * handlers below.
     */
    public WebDesigner3() {
        srcEditSystem = new SourceEditSystem(this);
        designEditSystem = new DesignEditSystem(this);
        domCoordinator = new DOMCoordinator(this);
    }       
	
	/**
	 * Only the source edit system receives the embedding editor; the design side is built later
	 * through createDesignView.
	 */
	public void init(IEditorPart theEmbeddingEditor) {		
		srcEditSystem.init(theEmbeddingEditor);						
	}	

    public StructuredTextEditor getSourceEditor() {        
        return getSrcEditSystem().getSourceEditor();
    }
    
    

    /**
     * @return Returns the designEditSystem.
     */
    public DesignEditSystem getDesignEditSystem() {
        return designEditSystem;
    }

    /**
     * @return Returns the srcEditSystem.
     */
    public SourceEditSystem getSrcEditSystem() {
        return srcEditSystem;
    }

    public void doSave(IProgressMonitor theMonitor) {
        getSourceEditor().doSave(theMonitor);
    }
    
	public void createDesignView(Composite theParent) {
		designEditSystem.createDesignView(theParent);
		
	}
	
	public boolean isSynchronized() {
		return webDesignerSynchronized;
	}
	
	/**
	 * Both edit systems are told the new value even when it equals the current one.
	 */
	public synchronized void setSynchronized(boolean shouldSynchronize) {
		designEditSystem.setSynchronized(shouldSynchronize);
		srcEditSystem.setSynchronized(shouldSynchronize);
		// XOR is true only when the value changes, e.g. current true with new true gives false, so
		// no listener runs; current false with new true gives true.
		boolean callListeners = webDesignerSynchronized ^ shouldSynchronize;
		webDesignerSynchronized = shouldSynchronize;
		
		if (callListeners) {
			for (Iterator i = synchronizationListeners.iterator(); i.hasNext();) {
				ISynchronizationListener listener = (ISynchronizationListener) i.next();
				
				listener.synchronizationChanged(this, shouldSynchronize);				
			}			
		}
	}
	
	public void addSynchronizationListener(ISynchronizationListener listener) {
		synchronizationListeners.add(listener);		
	}
	
	public void removeSynchronizationListener(ISynchronizationListener listener) {
		synchronizationListeners.remove(listener);
	}
	
	/**
	 * Refresh the synchronization between the XPCOM document and the
	 * java document.
	 */
	public void refreshSynchronization() {
		// Turning sync off and on again makes both edit systems rebuild their state; listeners get
		// two calls if sync was on, and one call if it was off.
		setSynchronized(false);
		setSynchronized(true);
	}
	
	public void setDesignFocus() {
		designEditSystem.setFocus();
	}

	/**
	 * Nulling the edit systems makes the source-side handlers below return early once the editor
	 * is gone; the coordinator is disposed but kept, so getDomCoordinator still returns it.
	 */
	public void dispose() {
	    if (designEditSystem != null) {
	        designEditSystem.dispose();
	        designEditSystem = null;
	    }

	    if(srcEditSystem != null) {
	        srcEditSystem.dispose();
	        srcEditSystem = null;
	    }
		
	    if (domCoordinator != null) {
	        domCoordinator.dispose();
	    }
	}

	public DOMCoordinator getDomCoordinator() {
		return domCoordinator;
	}

	public void handleDesignNodeInserted(nsIDOMNode theInsertedDesignNode, nsIDOMNode theParentDesignNode) {
	    // Exceptions are caught, logged and swallowed here, so propagation is restored after the
	    // catch instead of in a finally block.
	    srcEditSystem.setEventPropogationEnabled(false);
		try {			
		    domCoordinator.syncSourceForDesignNodeInsertion(theInsertedDesignNode, theParentDesignNode);
		} catch (Exception ex) {
		    WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
		}
		srcEditSystem.setEventPropogationEnabled(true);
	}

	/**
	 * There is no catch here, so a failed removal reaches the caller, but the finally block still
	 * turns source events back on first.
	 */
	public void handleDesignNodeRemoved(nsIDOMNode theRemovedDesignNode, nsIDOMNode theParentDesignNode) {
	    srcEditSystem.setEventPropogationEnabled(false);
	    try {
	        domCoordinator.syncSourceForDesignNodeRemoval(theRemovedDesignNode, theParentDesignNode);
	    } finally {
	        srcEditSystem.setEventPropogationEnabled(true);
	    }

	}

	public void handleDesignTextModified(nsIDOMText theModifiedDesignText, String theNewValue) {
	    srcEditSystem.setEventPropogationEnabled(false);
	    try {
	        domCoordinator.syncSourceForDesignTextModification(theModifiedDesignText, theNewValue);
	    } finally {
	        srcEditSystem.setEventPropogationEnabled(true);
	    }
	}

	public void handleDesignNodeAttrModified(nsIDOMNode theAttrModifiedDesignNode, String theAttrName, String theNewAttrVal, int theAttrChangeType) {
	    srcEditSystem.setEventPropogationEnabled(false);
	    try {
	        domCoordinator.syncSourceForDesignAttrChanged(theAttrModifiedDesignNode, theAttrName, theNewAttrVal, theAttrChangeType);
	    } finally {
	        srcEditSystem.setEventPropogationEnabled(true);
	    }
	}
	
	public void handleSourceTextModified(Text theText, String theNewValue) {
	    // Source events can still arrive after dispose, and the null check skips them.
	    if (designEditSystem == null ) return; // already disposed.
	    designEditSystem.setEventPropogationEnabled(false);
	    try {
		    domCoordinator.syncDesignForSourceTextModification(theText, theNewValue);
	    } finally { // make sure the propagation is restored
	    	designEditSystem.setEventPropogationEnabled(true);
	    }
	}

	/**
	 * A DOMException means the design view may no longer match the source, so sync is switched
	 * off; listeners are told if sync had been on.
	 */
	public void handleSourceElementAttrChanged(Element theElement, String theAttrName, String theNewValue) {
	    if (designEditSystem == null ) return; // already disposed.
	    designEditSystem.setEventPropogationEnabled(false);
	    try {
	        domCoordinator.syncDesignForSourceAttrChanged(theElement, theAttrName, theNewValue);
	    } catch (DOMException ex) {
	        WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
	        setSynchronized(false);
	    } finally {
	    	designEditSystem.setEventPropogationEnabled(true);
	    }
	}
	
	/**
	 * Selection sync failures are not fatal: sync stays on, and the exception is logged at INFO
	 * only when DEBUG is set.
	 */
	public void handleDesignSelectionChanged(nsIDOMRange theStartRange, nsIDOMRange theEndRange) {
	    srcEditSystem.setEventPropogationEnabled(false);
	    try {
		    domCoordinator.syncSourceForDesignSelectionChanged(theStartRange, theEndRange);
	    } catch (Exception ex) {
	        if (WebDesigner3Plugin.DEBUG) WebDesigner3Plugin.getDefault().log(IStatus.INFO, "", ex);
	    } finally {
	        srcEditSystem.setEventPropogationEnabled(true);
	    }
	}

	/**
	 * A single range is treated as a selection with no end range.
	 */
	public void handleDesignSelectionChanged(
			nsIDOMRange range) {
		handleDesignSelectionChanged(range, null);
	}
	
	public void handleSourceSelectionChanged(SelectionChangedEvent theEvent) {
	    if (designEditSystem == null ) return; // already disposed.
	    designEditSystem.setEventPropogationEnabled(false);
	    try {
	        // If the selection is not an ITextSelection, the cast fails into the catch below and
	        // is logged rather than thrown.
	        ITextSelection textSelection = (ITextSelection)theEvent.getSelection();
	        domCoordinator.syncDesignForSourceSelection(textSelection);
	    } catch (Exception ex) {
	        // The INFO message is always logged, but the exception is attached only when selection
	        // debugging is on.
	        WebDesigner3Plugin.getDefault().log(IStatus.INFO, "Unable to synchronize source selection.", WebDesigner3Plugin.DEBUG_SELECTION ? ex : null);
	    } finally {
	    	designEditSystem.setEventPropogationEnabled(true);
	    }
	}

	public void setToolFolderManager(EmbeddedToolfolderManager toolFolder) {
		this.toolFolder = toolFolder;
	}

	public EmbeddedToolfolderManager getToolFolderManager() {
		return toolFolder;
	}


	/**
	 * Like an attribute change, a failed attribute removal drops sync, so a view that may differ
	 * from the source is not kept.
	 */
	public void handleSourceElementAttrRemoved(Element theElement, String theAttrName) {
	    if (designEditSystem == null ) return; // already disposed.
	    designEditSystem.setEventPropogationEnabled(false);
	    try {
	        domCoordinator.syncDesignForSourceAttrRemoved(theElement, theAttrName);
	    } catch (DOMException ex) {
	        WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
	        setSynchronized(false);
	    } finally {
	    	designEditSystem.setEventPropogationEnabled(true);
	    }
	}

	public void handleSourceCDATAModified(CDATASection section, String theNewValue) {
	    if (designEditSystem == null) return; // already disposed;
	    designEditSystem.setEventPropogationEnabled(false);
	    try {
	        domCoordinator.syncDesignForSourceCDATAModification(section, theNewValue);
	    } catch (DOMException ex) {
	        WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
	        setSynchronized(false);
	    } finally {
	    	designEditSystem.setEventPropogationEnabled(true);
	    }
	}

	/**
	 * True only when the design editor exists and holds keyboard focus; when it is null, the
	 * source side is taken to be active.
	 */
	public boolean isInDesignerMode() {
		MozillaEditor mozillaEditor = getDesignEditSystem().getMozillaEditor();
		if(mozillaEditor != null && mozillaEditor.isFocusControl())
			return true;
		return false;
	}


	public void handleSourceNodeStructuredChanged(Node theNode) {
	    if (designEditSystem == null) return; // already disposed;
	    
	    // Propagation is disabled inside the try, so the finally block always turns it back on.
	    try {
	        designEditSystem.setEventPropogationEnabled(false);
            // A change on the document node itself rebuilds the whole design DOM from the source;
            // for any other node, only that node's structure is synced.
            if (theNode.getNodeType() == Node.DOCUMENT_NODE) {
                domCoordinator.synchronizeDOMsFromSource();
            }
            else {
    	        domCoordinator.syncDesignForSourceStructureModification(theNode);
            }
	    } catch (DOMException ex) {
	        WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
	        setSynchronized(false);
	    } catch (XPCOMException ex) {
	        WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
	        setSynchronized(false);
	    } finally {
	    	designEditSystem.setEventPropogationEnabled(true);
	    }

	}
	
    public void handleDesignNodeRebuildChildren(nsIDOMNode theRebuildNode) {
        srcEditSystem.setEventPropogationEnabled(false);
        try {           
            domCoordinator.syncSourceForDesignNodeRebuildChildren(theRebuildNode);
        } catch (DOMException ex) {
            WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
        } finally {
            srcEditSystem.setEventPropogationEnabled(true);
        }
    }

    public boolean isJSPFile() {
		try {
			// getContentDescription can throw CoreException, which is logged and leads to the
			// false result below.
			IContentDescription contentDescription = getSrcEditSystem().getSourceFile().getContentDescription();
			if (contentDescription == null) {
				return false;
			}
			IContentType contentType = contentDescription.getContentType();
			IContentType jspCT = Platform.getContentTypeManager().getContentType(ContentTypeIdForJSP.ContentTypeID_JSP);
			IContentType jspFragmentContentType = Platform.getContentTypeManager().getContentType(ContentTypeIdForJSP.ContentTypeID_JSPFRAGMENT);
			// Checking isKindOf rather than equality also accepts content types derived from the
			// JSP or JSP fragment types.
			if (contentType != null && (contentType.isKindOf(jspCT) || contentType.isKindOf(jspFragmentContentType))) {
				return true;
			}
		} catch (CoreException e) {
			WebDesigner3Plugin.getDefault().log("Can't retrieve content type", e);
		}
		return false;
    }
    
    /**
     * Returns true on Windows or Linux and false on every other platform.
     */
    public static boolean isSupportedPlatform(){
    	if (!(Util.isWindowsPlatform() || Util.isLinuxPlatform())){
    		return false;
    	}
    	return true;    
    }
}
