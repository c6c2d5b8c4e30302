package com.privavik.eclipse.webdesigner3.design;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.DOMCoordinator;
import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.nsIContentFilter;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMDocumentTraversal;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeFilter;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.mozilla.xpcom.nsIDOMTreeWalker;
import org.mozilla.xpcom.nsISupports;
import org.mozilla.xpcom.nsIURL;
import org.w3c.dom.Node;

/**
 * Used to intercept text insertion operations into the
 * Mozilla-based WYSIWYG editor.
 *
 */
public class MozillaEditorContentFilter implements nsIContentFilter, nsIDOMNodeFilter
{
	private DOMCoordinator domCoordinator;
	
	public MozillaEditorContentFilter( DOMCoordinator theCoordinator )
	{
		domCoordinator = theCoordinator;
	}


	/**
	 * @see org.mozilla.xpcom.nsIContentFilter#notifyOfInsertion(java.lang.String, org.mozilla.xpcom.nsIURL, org.mozilla.xpcom.nsIDOMDocument, boolean, org.mozilla.xpcom.nsIDOMNode[], org.mozilla.xpcom.nsIDOMNode[], int[], org.mozilla.xpcom.nsIDOMNode[], int[], org.mozilla.xpcom.nsIDOMNode[], int[], boolean[])
	 */
	public void notifyOfInsertion( String mimeType, nsIURL contentSourceURL, nsIDOMDocument sourceDocument, boolean willDeleteSelection, nsIDOMNode[] docFragment, nsIDOMNode[] contentStartNode, int[] contentStartOffset, nsIDOMNode[] contentEndNode, int[] contentEndOffset, nsIDOMNode[] insertionPointNode, int[] insertionPointOffset, boolean[] continueWithInsertion)
	{
		// The debug output reads element 0 of each out array, so each array must hold at least one
		// entry.
		if ( WebDesigner3Plugin.DEBUG_CONTENTFILTER )
		{
			System.out.println( "NotifyOfInsertion: mimeType=" + mimeType + " willDeleteSelection=" + willDeleteSelection );
			System.out.println( "DocFragment:" );
			DOMUtil.debugPrintDom( docFragment[0] );
			System.out.println( "ContentStartNode: ContentStartOffset: " + contentStartOffset[0] );
			DOMUtil.debugPrintDom( contentStartNode[0] );
			System.out.println( "ContentEndNode: ContentEndOffset: " + contentEndOffset[0] );
			DOMUtil.debugPrintDom( contentEndNode[0] );
			System.out.println( "InsertionPointNode: InsertionPointOffset: " + insertionPointOffset[0] );
			DOMUtil.debugPrintDom( insertionPointNode[0] );
			System.out.println( "continueWithInsertion=" + continueWithInsertion[0] );
		}

		// Cancel the insertion when no insertion point leading back to a source node can be found.
		boolean insertionOK = checkAndFixInsertionPoint( insertionPointNode, insertionPointOffset );
		// Cancelling tells Mozilla not to insert at all, and the fragment is not normalized.
		if ( !insertionOK)
		{
			continueWithInsertion[0] = false;
			return;
		}
		
		// Only reached after the insertion point has been accepted or moved.
		normalizeFragmentNodes( docFragment[0] );
	}
	
	/**
	 * Returns false only when neither the insertion node nor any of its ancestors maps back to a
	 * source node. If the original node maps directly, both out arrays are left unchanged.
	 */
	private boolean checkAndFixInsertionPoint( nsIDOMNode[] theInsertionPointNode, int[] theInsertionPointOffset )
	{
		boolean canContinueWithInsertion = true;
		nsIDOMNode insertionPointNode = theInsertionPointNode[0];
		/*
		 * Make sure that the insertionPoint leads back to a source node.
		 * If it does not, find the first valid source node and use that as the insertion point.
		 */
		Node sourceInsertionPoint = lookupSourceNode( insertionPointNode );
		if ( sourceInsertionPoint == null )
		{
			nsIDOMNode newDesignInsertionPoint = insertionPointNode;
			// Climbs one parent at a time until a design node maps to a source node or the top of
			// the tree is passed.
			while( sourceInsertionPoint == null && newDesignInsertionPoint != null )
			{
				newDesignInsertionPoint = newDesignInsertionPoint.getParentNode();
				sourceInsertionPoint = lookupSourceNode( newDesignInsertionPoint );
			}

			if ( sourceInsertionPoint == null )
			{
				// Couldn't find a valid insertion point in this tree.
				canContinueWithInsertion = false;
			}
			else
			{
				/*
				 * Validate that the new insertion point is within it's first parent
				 * container. If not, restart the insertion at the first available
				 * container element.
				 */
				nsIDOMElement designInsertionElement = null;
				nsIDOMElement previousDesignInsertionElement = null;
				if ( DOMUtil.isElement( newDesignInsertionPoint ) )
				{
					designInsertionElement = XPCOMUtil.getDOMElement( newDesignInsertionPoint );
					String isContainerAttr = designInsertionElement.getAttribute( "wd3_isContainer" );
					boolean isContainer = Boolean.valueOf( isContainerAttr ).booleanValue();
					// Keeps climbing while wd3_isContainer is present but not "true"
					// (Boolean.valueOf ignores case). It stops at the first element where the
					// attribute is missing, empty or "true". previousDesignInsertionElement
					// remembers the child just left, so the offset below points at that child.
					while ( !Util.isNullOrEmpty(isContainerAttr) && !isContainer )
					{
						previousDesignInsertionElement = designInsertionElement;
						designInsertionElement = XPCOMUtil.getDOMElement( designInsertionElement.getParentNode() );
						
						isContainerAttr = designInsertionElement.getAttribute( "wd3_isContainer" );
						isContainer = Boolean.valueOf( isContainerAttr ).booleanValue();
					}
					newDesignInsertionPoint = XPCOMUtil.getDOMNode( designInsertionElement );
				}
				
				// The return parameter to Mozilla need to contain the new insertion point to be used.
				theInsertionPointNode[0] = newDesignInsertionPoint;

				int offset = DOMUtil.getChildNodeOffsetForParent( newDesignInsertionPoint, previousDesignInsertionElement );
				// A -1 offset (child not found) falls back to 0, the start of the new insertion
				// node.
				theInsertionPointOffset[0] = (offset > -1) ? offset : 0;
				
				canContinueWithInsertion = true;
			}
		}
		return canContinueWithInsertion;
	}

	private Node lookupSourceNode( nsIDOMNode theDesignNode )
	{
		return domCoordinator.getSourceNodeForDesignNode( theDesignNode );
	}

	private void normalizeFragmentNodes( nsIDOMNode theNode )
	{
		nsIDOMDocumentTraversal traversal = XPCOMUtil.getDOMDocumentTraversal( domCoordinator.getDesignEditSystem().getDesignDocument() );
		
		// This instance is passed as the node filter, so its acceptNode method gets called.
		nsIDOMTreeWalker walker =  
			traversal.createTreeWalker( 
					theNode, nsIDOMNodeFilter.SHOW_ELEMENT, 
					this, false );
		
		// A tree walker's nextNode never returns its root. A script element that is itself the
		// fragment root is therefore left as it is.
		nsIDOMNode node = walker.nextNode();
		while ( node != null )
		{
			String nodeName = node.getNodeName();
			// Compared ignoring case because node names may come back upper-case.
			if ( nodeName.equalsIgnoreCase( "script" ) )
			{
				// The walk goes on from the replacement, since the script is now detached.
				walker.setCurrentNode( santizeScriptElement( XPCOMUtil.getDOMElement( node ) ) );
			}
			
			node = walker.nextNode();
		}

	}
	
	/**
	 * Swaps the script for a wd3_script element with the same attributes. The script text is kept
	 * as comment data only when the script has exactly one child; otherwise its content is
	 * dropped. Inserting before the script and then removing it keeps the replacement at the same
	 * position. The replacement is returned.
	 */
	private nsIDOMElement santizeScriptElement( nsIDOMElement theScript )
	{
		if ( WebDesigner3Plugin.DEBUG_CONTENTFILTER )
		{
			System.out.println( "Santizing script element." );
		}
		
		nsIDOMElement santizedScript = getDesignDocument().createElement( "wd3_script" ); 
		DOMUtil.copyAttributes( theScript, santizedScript );
		
		nsIDOMNodeList childNodes = theScript.getChildNodes();
		if ( childNodes.getLength() == 1 )
		{
			String data = childNodes.item( 0 ).getNodeValue();
			DOMCoordinatorUtils.addCommentWithData( santizedScript, data, getDesignDocument() );
		}
		
		nsIDOMNode scriptParent = theScript.getParentNode();
		scriptParent.insertBefore( santizedScript, theScript );
		scriptParent.removeChild( theScript );
		return santizedScript;
	}
	
	
	private nsIDOMDocument getDesignDocument()
	{
		return domCoordinator.getDesignEditSystem().getDesignDocument();
	}

	
	/**
	 * @see org.mozilla.xpcom.nsISupports#queryInterface(java.lang.String)
	 */
	public nsISupports queryInterface( String iid )
	{
		return Mozilla.queryInterface( this, iid );
	}

	
	// nsIDOMNodeFilter
	/**
	 * @see org.mozilla.xpcom.nsIDOMNodeFilter#acceptNode(org.mozilla.xpcom.nsIDOMNode)
	 */
	public short acceptNode( nsIDOMNode node )
	{
		// Accepts every node; SHOW_ELEMENT on the walker already limits it to elements.
		return nsIDOMNodeFilter.FILTER_ACCEPT;
	}
	
	
}
