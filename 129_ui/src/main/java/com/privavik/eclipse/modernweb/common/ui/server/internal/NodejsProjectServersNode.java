/*
 * Represents one server type as a group node in the tree, giving its name from the type and an
 * icon that the UI manager singleton resolves once, at construction.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal;

import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;

import org.eclipse.swt.graphics.Image;

public class NodejsProjectServersNode {

    private INodejsProjectServerType type;
    private Image icon;

    public NodejsProjectServersNode(INodejsProjectServerType type) {
        this.type = type;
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
