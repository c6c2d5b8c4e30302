/*
 * Receives WST node notifications for the source DOM and turns them into calls on an
 * ISourceNodeAdapterDelegate. notifyChanged sorts each event by notifier kind (CDATA section,
 * text, element, document), and each branch filters by event type before calling the delegate.
 * Element, text and CDATA events that match no case are dropped, while unmatched document events
 * fall through to delegate.documentChanged. One instance can be attached to many nodes because it
 * keeps no per-node state.
 */
package com.privavik.eclipse.webdesigner3.src;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SourceNodeAdapter implements INodeAdapter
{

    /**
     * Set in the static block to the INodeAdapter interface class, resolved once by name; it is
     * one of the two keys isAdapterForType accepts.
     */
    private static final Class ADAPTER_KEY;
    private ISourceNodeAdapterDelegate delegate;
    static Class interfaceClass;

    static {
        Class adapterInterface = interfaceClass;
        if (adapterInterface == null) {
            try {
                adapterInterface = Class.forName( "org.eclipse.wst.sse.core.internal.provisional.INodeAdapter" );
            } catch (ClassNotFoundException e1) {
                throw new NoClassDefFoundError(e1.getMessage());
            }
            interfaceClass = adapterInterface;
        }
        ADAPTER_KEY = adapterInterface;
    }

    public SourceNodeAdapter( ISourceNodeAdapterDelegate theDelegate )
    {
        delegate = theDelegate;
    }

    public boolean isAdapterForType( Object theType )
    {
        // Matching its own class lets SourceEditSystem find an attached instance with
        // getAdapterFor and so avoid attaching it twice.
        return theType.equals( ADAPTER_KEY ) || theType.equals( getClass()); 
    }

    public void notifyChanged( INodeNotifier theNotifier, int theEventType, Object theChangedFeature, Object theOldValue, Object theNewValue, int thePos )
    {  
        // CDATASection extends Text in DOM, so it must be tested before Text, or CDATA changes
        // would be reported as plain text changes.
        if (theNotifier instanceof CDATASection) {
            cdataNodeChanged( (CDATASection) theNotifier, theEventType, theNewValue );
        } else if (theNotifier instanceof Text) {
            textNodeChanged( (Text) theNotifier, theEventType, theNewValue );
        } else if (theNotifier instanceof Element) {
            elementChanged( ( Element ) theNotifier, theEventType, theChangedFeature, theOldValue, theNewValue, thePos );
        } else if (theNotifier instanceof Document) {
            documentChanged( ( Document ) theNotifier, theEventType, theChangedFeature, theOldValue, theNewValue, thePos );
        } else {
            // Any other notifier type is only logged.
            WebDesigner3Plugin.getDefault().log("notifyChanged() event notifier not supported: " + theNotifier, null);
        }
        
    }

    private void cdataNodeChanged( CDATASection section, int theEventType, Object theNewValue )
    {
        if (!isChangeEvent( theEventType )) {
            return;
        }
        delegate.sourceEditorCDATANodeModified( section, theNewValue );
        
    }

    private void documentChanged( Document document, int theEventType, Object theChangedFeature, Object theOldValue, Object theNewValue, int thePos )
    {
        Node node;
        
        // Unlike elementChanged, event types without a case here are not dropped but passed to
        // delegate.documentChanged.
        switch (theEventType) {
        case INodeNotifier.ADD:
            if (isNode( theNewValue )) {
                    node = (Node) theNewValue;
                    delegate.sourceEditorNodeAdded( node );
            }
            break;
        case INodeNotifier.REMOVE:
            if (isNode( theOldValue )) {
                node = (Node) theOldValue;
                    delegate.sourceEditorNodeRemoved( node );
            }
            break;
        case INodeNotifier.STRUCTURE_CHANGED:
            // The document itself is reported as the node whose structure changed.
            delegate.sourceEditorNodeStructureChanged( (Node) document );
            break;
        case INodeNotifier.CONTENT_CHANGED: 
            // only newly set text content is forwarded
            if (theChangedFeature instanceof Text && 
                theNewValue != null && 
                theOldValue == null) {
                delegate.sourceEditorTextNodeModified( (Text) theChangedFeature, theNewValue );
            }
            break;
        default:
            delegate.documentChanged(document, theEventType, theChangedFeature, theOldValue, theNewValue, thePos);
        }
    }

    private void elementChanged( Element theElement, int theEventType, Object theChangedFeature, Object theOldValue, Object theNewValue, int thePos )
    {
        Node node;
        switch (theEventType) {
        case INodeNotifier.ADD:
            if (isNode( theNewValue )) {
                node = (Node) theNewValue;
                delegate.sourceEditorNodeAdded( node );
            }
            break;
        case INodeNotifier.CHANGE:
            if (!isAttr( theChangedFeature )) {
                return;
            }
            // Forwarded when either side is a string, so an attribute added (old null) or removed
            // (new null) still arrives; the delegate treats a null new value as removal.
            if (isString( theOldValue ) || isString( theNewValue )) {
                delegate.sourceEditorElementAttributeChanged( theElement, ( (Attr) theChangedFeature ).getNodeName(), (String) theOldValue, (String) theNewValue );
            }
            break;
        case INodeNotifier.REMOVE:
            if (isNode( theOldValue )) {
                node = (Node) theOldValue;
                delegate.sourceEditorNodeRemoved( node );
            }
            break;
        case INodeNotifier.STRUCTURE_CHANGED:
            // The element itself is reported as the changed node, not the child that caused the
            // change.
            delegate.sourceEditorNodeStructureChanged( theElement );
            break;
        }
    }

    private boolean isNode( Object theObj )
    {
        if (theObj != null && theObj instanceof Node) {
            return true;
        }
        return false;
    }

    private void textNodeChanged( Text theText, int theEventType, Object theNewValue )
    {
        if (!isChangeEvent( theEventType )) {
            return;
        }
        delegate.sourceEditorTextNodeModified( theText, theNewValue );
    }

    /**
     * Text and CDATA nodes react only to CHANGE events; ADD, REMOVE and all other types are
     * ignored for them.
     */
    private boolean isChangeEvent( int theEventType )
    {
        if (theEventType != INodeNotifier.CHANGE) {
            return false;
        }
        return true;
    }

    boolean isAttr( Object theObj )
    {
        if (theObj != null && theObj instanceof Attr) { 
            return true;
        }
        return false;
    }

    boolean isString( Object theObj )
    {
        if (theObj != null && theObj instanceof String ) { 
            return true;
        }
        return false;
    }

}
