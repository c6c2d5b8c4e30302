/*
 * Filters DOM change notifications before they reach HtmlNodeAdapter. Events on nodes named
 * "jsp:...", on text directly inside such nodes, or having such a node as the changed feature, new
 * value or old value are dropped and clear shouldTriggerStructural. Structural events (type 4) are
 * then dropped until some other event is forwarded, which sets the flag back to true. The flag
 * lives in the one instance that JspListenerService shares across all models.
 */
package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Node;

public class JspNodeAdapter extends HtmlNodeAdapter{

	private boolean shouldTriggerStructural = true;
	
	@Override
    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
	    //check if parent is jsp node or the changed node is jsp node
		Node node = (Node)notifier; 
		if(isJspSpecificNode(node)){
			shouldTriggerStructural = false;
			return;
		}
		Node parentNode = node.getParentNode();
		if( node.getNodeType() == Node.TEXT_NODE && parentNode != null && isJspSpecificNode(parentNode)){
			shouldTriggerStructural = false;
			return;
		}
		 
		//JSP specific tags are reported as structural change, don't trigger sync for them. 
		if (changedFeature != null && changedFeature instanceof IDOMNode){
			Node changed = (Node) changedFeature; 
			if(isJspSpecificNode(changed)){
				shouldTriggerStructural = false;
				return;
			} else if(changed.getParentNode() != null && isJspSpecificNode(changed.getParentNode())){
				shouldTriggerStructural = false;
				return;
			}
		}
		
		if (newValue instanceof IDOMNode){
			Node newV = (Node) newValue; 
			if(isJspSpecificNode(newV)){
				shouldTriggerStructural = false;
				return;
			} 
		}
		
		if (oldValue instanceof IDOMNode){
			Node oldV = (Node) oldValue; 
			if(isJspSpecificNode(oldV)){
				shouldTriggerStructural = false;
				return;
			} 
		}
		
		if (eventType == 4){
			//Structure change
			if (!shouldTriggerStructural){  			
				return; //ignore structural change that follows a jsp node change
			}
		} 
		
		super.notifyChanged(notifier, eventType, changedFeature, oldValue, newValue, pos);
		shouldTriggerStructural = true; 
    }
	
	@Override
	public void resetAdapter(Node node) {
		// Resetting rebuilds the helpers for the whole subtree below the node, not just the node
		// itself.
		JspListenerService.getInstance().addAdaptersTo((IDOMNode)node, true);
	}
	
	private boolean isJspSpecificNode(Node node){
		if (node == null) return false;
		// A case-sensitive prefix test on the node name.
		return node.getNodeName().startsWith("jsp:");	
	}
	
	
	
}
