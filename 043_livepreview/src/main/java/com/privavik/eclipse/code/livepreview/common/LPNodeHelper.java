/*
 * An adapter attached to a structured-document DOM node that remembers where the node was before
 * an edit: its last offset, a position string, its old parent and path, the children removed from
 * it, an element ID and a hash of its last text. NodeUtil fetches it through
 * getAdapterFor(LPNodeHelper.class) and reads these values to rebuild a parent's previous
 * children. It holds data only and does not react to change notifications.
 */
package com.privavik.eclipse.code.livepreview.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

public class LPNodeHelper implements INodeAdapter {

    /**
     * NodeUtil treats a negative value as "no recorded offset" and then estimates a position from
     * the siblings.
     */
    private int lastOffset = 0;
    private String elementPosition;
    private Node oldParent;
    /**
     * Created lazily on the first tracked removal, so it stays null for nodes that never lost a
     * child.
     */
    private List<Node> removedNodes;
    private LPElementID lpid;
    private IPath path;
    /**
     * Starts at -1 until a hash has been stored.
     */
    private int lastTextHash = -1;

    public LPNodeHelper(int lastOffset, String elementPosition, Node oldParent) {
        this.lastOffset = lastOffset;
        this.elementPosition = elementPosition;
        this.oldParent = oldParent;
    }
    
    public void setOldParent(Node oldParent) {
        this.oldParent = oldParent;
    }

    public Node getOldParent() {
        return oldParent;
    }

    public void trackRemovedNode(Node removed) {
        if(this.removedNodes == null) {
            this.removedNodes = new ArrayList<>();
        }
        this.removedNodes.add(removed);
    }
    
    /**
     * List.remove(Object) matches by equals and drops only the first match, so a node tracked
     * twice stays tracked once.
     */
    public void untrackRemovedNodeIfWasAddedBack(Node addedBack) {
        if(this.removedNodes != null) {
            removedNodes.remove(addedBack);
        }
    }
    
    /**
     * An empty list is reported as null, so callers test only for null. NodeUtil reads null as "no
     * removal history" and, if no old path is set either, falls back to a full document scan.
     */
    public List<Node> getRemovedNodes() {
        if(this.removedNodes == null || this.removedNodes.isEmpty()) {
            return null;
        }
        return this.removedNodes;
    }
    
    public int getLastOffset() {
    	return lastOffset;
    }
    
    public void setLastOffset(int lastOffset) {
    	this.lastOffset = lastOffset;
    }

    public String getElementPosition() {
        return elementPosition;
    }

    public void setElementPosition(String elementPosition) {
        this.elementPosition = elementPosition;
    }
    
	@Override
	public boolean isAdapterForType(Object type) {
		// Answering only for its own class is what lets getAdapterFor(LPNodeHelper.class) return
		// this instance.
		return LPNodeHelper.class.equals(type);
	}

	@Override
	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		//no-op
	}

	public void clearRemovedNodes() {
		removedNodes = null;
	}

	public void setLPID(LPElementID lpid) {
		this.lpid = lpid;
	}

	public LPElementID getLPID() {
		return lpid;
	}
	
	public void setOldPath(IPath path) {
	    this.path = path;
	}
	
	public IPath getOldPath() {
	    return this.path;
	}

    public int getLastTextHash() {
        return lastTextHash;
    }

    public void setLastTextHash(int lastTextHash) {
        this.lastTextHash = lastTextHash;
    }
	
	
}
