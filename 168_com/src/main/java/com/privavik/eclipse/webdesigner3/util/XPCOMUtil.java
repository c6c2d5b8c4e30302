/*
 * Adapts objects from an embedded Mozilla browser and editor to the XPCOM interface a caller
 * needs, mostly by calling queryInterface with an interface ID string and casting the result to
 * the matching Java type. A few converters catch the exception a failed query throws and return
 * null; the rest let it reach the caller. The mutation-event helpers read an nsIDOMMutationEvent
 * and copy its fields into the project's own DOMMutationEvent subclasses, so other code can work
 * with plain Java objects. Two helpers create components through the component manager from
 * Mozilla.getInstance(), and the font list is built once and kept in a static field.
 */
package com.privavik.eclipse.webdesigner3.util;

import com.privavik.eclipse.webdesigner3.design.DOMMutationEvent;
import com.privavik.eclipse.webdesigner3.design.DOMNodeInsertedEvent;
import com.privavik.eclipse.webdesigner3.design.DOMNodeRemovedEvent;
import com.privavik.eclipse.webdesigner3.design.DOMTextChangedEvent;

import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.nsICommandParams;
import org.mozilla.xpcom.nsIComponentManager;
import org.mozilla.xpcom.nsIDOM3Document;
import org.mozilla.xpcom.nsIDOM3Node;
import org.mozilla.xpcom.nsIDOMCDATASection;
import org.mozilla.xpcom.nsIDOMCSSStyleSheet;
import org.mozilla.xpcom.nsIDOMComment;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMDocumentRange;
import org.mozilla.xpcom.nsIDOMDocumentStyle;
import org.mozilla.xpcom.nsIDOMDocumentTraversal;
import org.mozilla.xpcom.nsIDOMDocumentXBL;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMElementCSSInlineStyle;
import org.mozilla.xpcom.nsIDOMEvent;
import org.mozilla.xpcom.nsIDOMEventTarget;
import org.mozilla.xpcom.nsIDOMHTMLBaseElement;
import org.mozilla.xpcom.nsIDOMHTMLBodyElement;
import org.mozilla.xpcom.nsIDOMHTMLDocument;
import org.mozilla.xpcom.nsIDOMHTMLElement;
import org.mozilla.xpcom.nsIDOMHTMLIFrameElement;
import org.mozilla.xpcom.nsIDOMHTMLLinkElement;
import org.mozilla.xpcom.nsIDOMKeyEvent;
import org.mozilla.xpcom.nsIDOMMouseEvent;
import org.mozilla.xpcom.nsIDOMMutationEvent;
import org.mozilla.xpcom.nsIDOMNSEvent;
import org.mozilla.xpcom.nsIDOMNSHTMLDocument;
import org.mozilla.xpcom.nsIDOMNSHTMLElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.mozilla.xpcom.nsIDOMProcessingInstruction;
import org.mozilla.xpcom.nsIDOMStyleSheet;
import org.mozilla.xpcom.nsIDOMText;
import org.mozilla.xpcom.nsIDOMWindow;
import org.mozilla.xpcom.nsIDOMWindowInternal;
import org.mozilla.xpcom.nsIDOMXULElement;
import org.mozilla.xpcom.nsIEditingSession;
import org.mozilla.xpcom.nsIEditor;
import org.mozilla.xpcom.nsIEventTarget;
import org.mozilla.xpcom.nsIFontEnumerator;
import org.mozilla.xpcom.nsIHTMLEditor;
import org.mozilla.xpcom.nsIInterfaceRequestor;
import org.mozilla.xpcom.nsISelection;
import org.mozilla.xpcom.nsISelectionPrivate;
import org.mozilla.xpcom.nsISupports;
import org.mozilla.xpcom.nsIWebBrowser;
import org.mozilla.xpcom.nsIWebBrowserFocus;
import org.mozilla.xpcom.nsIWebNavigation;

/**
 * XPCOM utility class.
 */
@SuppressWarnings("deprecation")
public class XPCOMUtil {
    /**
     * Cache filled by the first getSupportedFonts call and returned as the same array on every
     * later call; null means not yet built.
     */
    private static String[] supportedFonts;
    
    public static nsIDOMEventTarget getDOMEventTarget( nsIDOMNode from ) {
    	return (nsIDOMEventTarget)from.queryInterface( "{1c773b30-d1cf-11d2-bd95-00805f8ae3f4}" );
    }
    public static nsIEventTarget getEventTarget(nsISupports from) {
    	return (nsIEventTarget) from.queryInterface( "{ea99ad5b-cc67-4efb-97c9-2ef620a59f2a}");
    }
    /**
     * Goes through the content window rather than queryInterface, so it returns the document
     * currently loaded in the browser's content window.
     */
    public static nsIDOMDocument getDOMDocument( nsIWebBrowser from ) {
	    return from.getContentDOMWindow().getDocument();
	}
    public static nsIWebBrowserFocus getWebBrowserFocus( nsIWebBrowser theWebBrowser ) {
    	return (nsIWebBrowserFocus)theWebBrowser.queryInterface( "{9c5d3c58-1dd1-11b2-a1c9-f3699284657a}" );
    }
    public static nsIDOMHTMLElement getDOMHTMLElement(nsISupports from) {
    	return (nsIDOMHTMLElement)from.queryInterface("{a6cf9085-15b3-11d2-932e-00805f8add32}");
    }
    /**
     * Return null on failure
     * @param from
     * @return nsIDOMElement
     */
    public static nsIDOMElement getDOMElement( nsIDOMNode from ) {
    	// The interface query throws when the node is not an element, for example a text or
    	// comment node; that case becomes a null return.
    	try {
    		return (nsIDOMElement)from.queryInterface("{a6cf9078-15b3-11d2-932e-00805f8add32}");
    	}catch( Exception e ) {
    		return null;
    	}
    }
    public static nsIDOMText getDOMText( nsISupports from ) {
    	return (nsIDOMText)from.queryInterface( "{a6cf9082-15b3-11d2-932e-00805f8add32}" );
    }
    public static nsIDOMHTMLDocument getDOMHTMLDocument( nsISupports from ) {
    	return (nsIDOMHTMLDocument)from.queryInterface( "{a6cf9084-15b3-11d2-932e-00805f8add32}" );
    }
    /**
     * Return null if not found
     * @param from
     * @return nsIDOMHTMLBodyElement
     */
    public static nsIDOMHTMLBodyElement getBodyElement( nsIDOMDocument from ) {
    	try {
    		// getElementsByTagName lists matches in document order, so item 0 is the first body
    		// element found.
    		nsIDOMNodeList nodeList = from.getElementsByTagName( "body" ) ;
    		if( nodeList.getLength() > 0 ) {
    			nsIDOMNode node = nodeList.item( 0 ) ;
    			// Convert the body node to a nsIDOMHTMLBodyElement 
    			nsIDOMHTMLBodyElement bodyElement = (nsIDOMHTMLBodyElement)node.queryInterface( "{a6cf908e-15b3-11d2-932e-00805f8add32}" ) ;
    			return bodyElement ;
    		} 
    		// A document with no body element gives an empty list and lands here; any exception
    		// from the lookup or the cast is swallowed, and the method also returns null then.
    		return null ;
    	}catch( Exception e ) {
    	}
    	return null ;
    }
    public static nsIDOMWindowInternal getDOMWindowInternal( nsIDOMWindow from ) {
    	return (nsIDOMWindowInternal)from.queryInterface( "{f914492c-0138-4123-a634-6ef8e3f126f8}" ) ;
    }
    public static nsIDOMHTMLIFrameElement getDOMHTMLIFrameElement( nsISupports from ) {
    	return (nsIDOMHTMLIFrameElement)from.queryInterface( "{a6cf90ba-15b3-11d2-932e-00805f8add32}" ) ;
    }
    public static nsIDOMDocumentXBL getDOMDocumentXBL( nsISupports from ) {
    	return (nsIDOMDocumentXBL)from.queryInterface( "{c7c0ae9b-a0ba-4f4e-9f2c-c18deb62ee8b}" ) ;
    }
    public static nsIDOMNode getDOMNode( nsISupports from ) {
    	// A null argument gives null instead of an exception, which lets getTargetNode and
    	// getCurrentTargetNode pass along an event with no target.
    	return from != null ? (nsIDOMNode)from.queryInterface( "{a6cf907c-15b3-11d2-932e-00805f8add32}" ) : null;
    }
    
    public static nsIDOMMutationEvent getIDOMMutationEvent( nsIDOMEvent from ) {
		nsIDOMMutationEvent domMutationEvent = (nsIDOMMutationEvent)from.queryInterface( "{8e440d86-886a-4e76-9e59-c13b939c9a4b}" ) ;
		return domMutationEvent ;
    }
    
    public static nsIDOMNode getCurrentTargetNode(nsIDOMEvent event) {
    	// The current target is the node whose listener is running now, which can be an ancestor
    	// of the node where the event started; getTargetNode below returns that original node.
    	nsIDOMEventTarget target = event.getCurrentTarget();
    	return getDOMNode(target);
    }
    
    public static nsIDOMNode getTargetNode(nsIDOMEvent event) {
    	nsIDOMEventTarget target = event.getTarget();
    	return getDOMNode(target);
    }
    
    /**
     * Builds the generic DOMMutationEvent; the insertion, removal and text-change builders below
     * follow the same steps and differ only in which subclass they create.
     */
    public static DOMMutationEvent getDOMMutationEvent(nsIDOMEvent from) {
    	DOMMutationEvent mutationEvent = new DOMMutationEvent();
    	fillInMutationEvent(mutationEvent, getIDOMMutationEvent( from ));
    	return mutationEvent;
    }
    
    public static void fillInMutationEvent(DOMMutationEvent mutationEvent, nsIDOMMutationEvent from) {
    	// A mutation event is also an nsIDOMEvent, so its target is taken through getTargetNode,
    	// which yields null if the event has no target.
    	nsIDOMNode targetNode = getTargetNode( from );
    	mutationEvent.setTargetNode( targetNode );
    	// The related node, previous and new values, attribute change kind and attribute name are
    	// copied as Mozilla reports them; which are meaningful depends on the mutation type.
    	mutationEvent.setRelatedNode( from.getRelatedNode() );
    	mutationEvent.setPrevValue( from.getPrevValue() );
    	mutationEvent.setNewValue( from.getNewValue() );
    	mutationEvent.setAttrChange( from.getAttrChange() );
    	mutationEvent.setAttrName( from.getAttrName() );
    }
    
    public static DOMNodeInsertedEvent getDOMInsertionEvent( nsIDOMEvent from ) {
		// Throws if the event is not a mutation event, because getIDOMMutationEvent does not catch
		// the failed query.
		nsIDOMMutationEvent domMutationEvent = getIDOMMutationEvent(from);
    	
		DOMNodeInsertedEvent insertedEvent = new DOMNodeInsertedEvent();
		
		fillInMutationEvent(insertedEvent, domMutationEvent);
		
		return insertedEvent; 
	}
    
    public static DOMNodeRemovedEvent getDOMRemovedEvent( nsIDOMEvent from ) {
		nsIDOMMutationEvent domMutationEvent = getIDOMMutationEvent(from);
    	
		DOMNodeRemovedEvent removedEvent = new DOMNodeRemovedEvent();
		
		fillInMutationEvent(removedEvent, domMutationEvent);
		
		return removedEvent; 
	}
    
    public static DOMTextChangedEvent getDOMTextChangedEvent( nsIDOMEvent from ) {
		nsIDOMMutationEvent domMutationEvent = getIDOMMutationEvent(from);
    	
		DOMTextChangedEvent event = new DOMTextChangedEvent();
		
    	fillInMutationEvent(event, domMutationEvent);
		
		return event; 
	}
    
    public static nsIWebNavigation getWebNavigation( nsIWebBrowser webBrowser ) {
    	return (nsIWebNavigation)webBrowser.queryInterface( "{f5d9e7b0-d930-11d3-b057-00a024ffc08c}" );
	}
    
    public static nsIEditingSession getEditingSession( nsIWebBrowser webBrowser ) {
    	// The editing session is not reached by casting the browser; the browser is first asked
    	// for its interface requestor, and getInterface then hands back the session object.
    	nsIInterfaceRequestor interfaceRequester = (nsIInterfaceRequestor)webBrowser.queryInterface( "{033a1470-8b2a-11d3-af88-00a024ffc08c}" );
    	// The same interface ID is passed to getInterface here and to queryInterface on the next
    	// statement.
    	nsISupports supports = interfaceRequester.getInterface( "{d39fd2b4-3978-45d2-a4be-ba448171b61b}" );
        // Don't defense against null reference
        nsIEditingSession editingSession = (nsIEditingSession)supports.queryInterface( "{d39fd2b4-3978-45d2-a4be-ba448171b61b}" );
        // If getInterface returns null, the queryInterface call above throws a
        // NullPointerException, which reaches the caller.
        return editingSession;
    }

    public static nsIHTMLEditor getHTMLEditor( nsIEditor fromEditor ) {
    	return (nsIHTMLEditor)fromEditor.queryInterface( "{afc36593-5787-4420-93d9-b2c0ccbf0cad}" );
    }
	
    public static nsIDOMHTMLBaseElement getDOMHTMLBaseElement( nsIDOMElement designNode ) {
    	return (nsIDOMHTMLBaseElement)designNode.queryInterface("{a6cf908b-15b3-11d2-932e-00805f8add32}");
    }

	/**
	 * Return false on failure.
	 * @param element
	 * @return whether the element is a XUL element
	 */
	public static boolean isXULElement( nsIDOMElement element ) {
        // Handled before the query because calling queryInterface on null would throw.
        if( element == null ) {
            return false ;
        }
	    try {
	        
	        // Throwable is caught below, not just Exception, so every failure of this query
	        // becomes false.
	        nsIDOMXULElement xulElement = (nsIDOMXULElement)element.queryInterface( "{0574ed81-c088-11d2-96ed-00104b7b7deb}" );
	    	if( xulElement != null ) {
	    		return true ;
	    	} else {
	    	    return false ;
	    	}
	    } catch( Throwable e ) {
	        return false ;
	    }
	}
	public static boolean isDOMElement( nsIDOMNode node ) {
		// Check the node type. Should be nsIDOMNode.ELEMENT_NODE
		if( node != null && node.getNodeType() == nsIDOMNode.ELEMENT_NODE ) {
		    return true ;
		}
		return false ;
	}
    public static nsIDOMNSEvent getDOMNSEvent( nsIDOMMutationEvent fromEvent ) {
    	try{
    		// A failed query is caught and the method returns null, unlike most converters in this
    		// class.
    		nsIDOMNSEvent nsEvent = (nsIDOMNSEvent)fromEvent.queryInterface( "{e565d518-4510-407f-a3d9-3b4107549c6d}" );
    		return nsEvent ;
    	}catch( Exception e ) {
    	}
    	return null ;
    }
	public static nsIDOMNSHTMLElement getDOMNSHTMLElement( nsISupports from ) {
		return (nsIDOMNSHTMLElement)from.queryInterface( "{da83b2ec-8264-4410-8496-ada3acd2ae42}" );
	}
	public static nsIDOM3Node getDOM3Node( nsISupports from ) {
		return (nsIDOM3Node)from.queryInterface( "{29fb2a18-1dd2-11b2-8dd9-a6fd5d5ad12f}" );
	}
	public static nsISelectionPrivate getSelectionPrivate( nsISelection selection ) {
		return (nsISelectionPrivate)selection.queryInterface( "{3225ca54-d7e1-4ff5-8ee9-091b0bfcda1f}" );
	}
	
	public static nsIDOMNSHTMLDocument getDOMNSHTMLDocument( nsIDOMDocument document ) {
		return (nsIDOMNSHTMLDocument)document.queryInterface( "{79beb289-3644-4b54-9432-9fb993945629}" );
	}
	
	public static nsIDOMEventTarget getBodyEventTarget( nsIDOMDocument document ) {
    	// getBodyElement returns null when the document has no body, and getDOMNode passes that
    	// null through unchanged.
    	nsIDOMHTMLBodyElement bodyElement = getBodyElement( document );
    	nsIDOMNode bodyNode = getDOMNode( bodyElement );
    	return getDOMEventTarget( bodyNode );
	}
	
	public static nsIDOMEventTarget getDocumentEventTarget( nsIDOMDocument document ) {
    	// A document is a node too, so it can be turned into an event target in the same way as
    	// the body, letting listeners receive events from the whole document.
    	nsIDOMNode documentNode = getDOMNode( document );
    	return getDOMEventTarget( documentNode );
	}
	
	public static nsICommandParams createCommandParams() {
    	nsIComponentManager compManager = Mozilla.getInstance().getComponentManager();
    	// Creates a new component by contract ID; the null second argument means it is not
    	// aggregated into an outer object, and the third argument is the interface the new object
    	// is returned as.
    	nsICommandParams params = (nsICommandParams)compManager.createInstanceByContractID( "@mozilla.org/embedcomp/command-params;1", null, "{83f892cf-7ed3-490e-967a-62640f3158e1}" );
    	return params ;
	}
	
	public static String[] getSupportedFonts() {
		// The list is filled on the first call only; later calls skip the enumerator and return
		// the cached array.
		if( supportedFonts == null ) {
			Mozilla moz = Mozilla.getInstance();
			nsIComponentManager componentManager = moz.getComponentManager();
	    	nsIFontEnumerator fontEnumerator = (nsIFontEnumerator)componentManager.createInstanceByContractID( "@mozilla.org/gfx/fontenumerator;1", null, "{a6cf9114-15b3-11d2-932e-00805f8add32}" );
	    	// One-element array that receives the font count as an out-parameter; the count is not
	    	// read afterwards, since the returned array carries its own length.
	    	long[] count = new long[ 1 ];
	    	supportedFonts = fontEnumerator.enumerateAllFonts( count );
		}
		return supportedFonts;
	}
	
	/**
	 * Take a nsIDOMDocument and return and object that implements nsIDOMDocumentRange.
	 * 
	 * @param document
	 * @return nsIDOMDocumentRange
	 */
	public static nsIDOMDocumentRange getDOMDocumentRange( nsIDOMDocument document ) {
		// Gives access to range creation for this document; a failed query throws to the caller.
		nsIDOMDocumentRange documentRange = (nsIDOMDocumentRange)document.queryInterface( "{7b9badc6-c9bc-447a-8670-dbd195aed24b}" );
		return documentRange ;
	}
	
	public static nsIDOMKeyEvent getDOMKeyEvent( nsIDOMEvent from ) {
		// A failed query throws, so callers should pass only keyboard events.
		nsIDOMKeyEvent keyEvent = (nsIDOMKeyEvent)from.queryInterface( "{028e0e6e-8b01-11d3-aae7-0010838a3123}" );
		return keyEvent ;
	}
	
	public static nsIDOMElementCSSInlineStyle getDOMElementCSSInlineStyle( nsIDOMElement from ) {
		nsIDOMElementCSSInlineStyle inlineStyle = (nsIDOMElementCSSInlineStyle)from.queryInterface( "{99715845-95fc-4a56-aa53-214b65c26e22}" );
		return inlineStyle ;
	}
	
	public static nsIDOMComment getDOMComment( nsIDOMNode theDesignNode ) {
		// Throws if the node is not a comment, so callers check the node type first or handle the
		// exception.
		nsIDOMComment comment = (nsIDOMComment)theDesignNode.queryInterface( "{a6cf9073-15b3-11d2-932e-00805f8add32}" );
		return comment ;
	}

	public static nsIDOMMouseEvent getDOMMouseEvent( nsIDOMEvent theEvent ) {
		// A failed query throws, so callers should pass only mouse events.
		nsIDOMMouseEvent event = (nsIDOMMouseEvent)theEvent.queryInterface( "{ff751edc-8b02-aae7-0010-8301838a3123}" );
		return event ;
	}
	
	public static nsIDOMCDATASection getDOMCDataSection( nsIDOMNode from ) {
		return (nsIDOMCDATASection)from.queryInterface( "{a6cf9071-15b3-11d2-932e-00805f8add32}" );
	}
	
	public static nsIDOMProcessingInstruction getDOMProcessingInstruction( nsIDOMNode from ) {
		return (nsIDOMProcessingInstruction)from.queryInterface( "{a6cf907f-15b3-11d2-932e-00805f8add32}" );
	}
	
	public static nsIDOMHTMLLinkElement getDOMHTMLLinkElement( nsIDOMElement from ) {
		return (nsIDOMHTMLLinkElement)from.queryInterface( "{a6cf9088-15b3-11d2-932e-00805f8add32}" );
	}

	public static nsIDOMDocumentTraversal getDOMDocumentTraversal( nsIDOMDocument from ) {
    	return (nsIDOMDocumentTraversal)from.queryInterface( "{13f236c0-47f8-11d5-b6a3-009027446e84}" );
	}

	public static nsIDOMDocument getDocument(nsISupports from) {
		try {
			// The query is done on nsISupports and cast afterwards, so any object that exposes the
			// document interface works, and a failed query gives null instead of an exception.
			nsISupports supports = from.queryInterface( "{a6cf9075-15b3-11d2-932e-00805f8add32}" ) ;
			nsIDOMDocument doc = (nsIDOMDocument)supports ;
			return doc ; 
		} catch( Exception e ) {
		}
		return null ;
	}

	public static nsIDOMDocumentStyle getDOMDocumentStyle(nsIDOMDocument fromDocument) {
		// The document-style interface gives access to the document's style sheets; each sheet can
		// then be turned into a CSS style sheet with getDOMCSSStyleSheet.
		nsIDOMDocumentStyle documentStyle = (nsIDOMDocumentStyle)fromDocument.queryInterface( "{3d9f4973-dd2e-48f5-b5f7-2634e09eadd9}" );
		return documentStyle ;
	}
	
	public static nsIDOMCSSStyleSheet getDOMCSSStyleSheet(nsIDOMStyleSheet fromStyleSheet) {
		nsIDOMCSSStyleSheet cssStyleSheet = (nsIDOMCSSStyleSheet)fromStyleSheet.queryInterface( "{a6cf90c2-15b3-11d2-932e-00805f8add32}" );
		return cssStyleSheet ;
	}
	
	public static nsIDOM3Document getDOM3Document( nsIDOMDocument theDoc ) {
		// Queried like the other converters; a document without this interface makes the call
		// throw rather than return null.
		return (nsIDOM3Document)theDoc.queryInterface( "{2e0e9ea1-72ab-4d9e-bdeb-ca64e1abeba4}" );
	}
}
