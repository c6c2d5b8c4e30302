/*
 * Wraps a failed lookup between the source DOM and the design DOM as a checked exception, keeping
 * both nodes and a type code; getMessage builds its text from the type and names whichever node
 * was given.
 */
package com.privavik.eclipse.webdesigner3;

import org.mozilla.xpcom.nsIDOMNode;
import org.w3c.dom.Node;

/**
 * Thrown by our DOMCoordinator
 */
public class DOMException extends Exception {
	private static final long serialVersionUID = 2908465138218082203L;

    public static final int DESIGN_NODE_NOT_FOUND = 0;
	public static final int SOURCE_NODE_NOT_FOUND = 1;

	private Node sourceNode;
	private nsIDOMNode designNode;
	private int type = -1;

	public DOMException( Node theSourceNode, nsIDOMNode theDesignNode, int theType ) {
		super();
		this.sourceNode = theSourceNode;
		this.designNode = theDesignNode;
		this.type = theType;
	}

	@Override
	public String getMessage() {
		StringBuffer message = new StringBuffer();
		message.append( "DOM error: " );
		// An unknown type, or a null node for that type, leaves only the "DOM error: " prefix.
		switch ( this.type ) {
			case DESIGN_NODE_NOT_FOUND:
                if (this.sourceNode != null && this.sourceNode.getNodeName() != null){
                    message.append( "Could not find design node for " + this.sourceNode.getNodeName() );
                }
				break;
			case SOURCE_NODE_NOT_FOUND:
                if( this.designNode != null ) {
                    message.append( "Could not find source node for " + this.designNode.getNodeName() );
                }
                break;
		}
		return message.toString();
	}
}
