/*
 * Wraps a Node.js project server type as a UI node, giving its name live from the type and an icon
 * fetched once from the UI manager singleton at construction.
 */
package com.privavik.eclipse.code.server.ui.server.internal;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;

import org.eclipse.swt.graphics.Image;

public class NodejsProjectServersNode {

	private INodejsProjectServerType type;
	private Image icon;
	
	public NodejsProjectServersNode(INodejsProjectServerType type) {
		this.type = type;
		// The icon is looked up only here, so getIcon returns this stored value without asking the
		// manager again.
		this.icon = NodejsProjectServersUIManagerImpl.getInstance().getImage(type);
	}

	public String getName() {
		return type.getName();
	}
	
	public Image getIcon() {
		return icon;
	}
	
	public INodejsProjectServerType getType() {
		return type;
	}
}
