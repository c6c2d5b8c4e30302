/*
 * Fixed tree node whose styled label, icon and parent are given at construction and never change.
 * It has no children, which lets the explorer show it as a plain text entry beside model nodes.
 */
package com.privavik.eclipse.rest.ui.explorer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class CustomTextNode implements IGenericUINode {

    private Object parent;
    private StyledString text;
    private Image icon;

    public CustomTextNode( Object parent, StyledString text, Image icon ) {
        this.parent = parent;
        this.text = text;
        this.icon = icon;
    }

    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.rest.ui.explorer.IGenericUINode#getLabel()
     */
    public StyledString getLabel() {
        return text;
    }

    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.rest.ui.explorer.IGenericUINode#getIcon()
     */
    public Image getIcon() {
        return icon;
    }

    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.rest.ui.explorer.IGenericUINode#getParent()
     */
    public Object getParent() {
        return parent;
    }

    /*
     * (non-Javadoc)
     * @see com.privavik.eclipse.rest.ui.explorer.IGenericUINode#getChildren()
     */
    public Object[] getChildren() {
        // Returns null rather than an empty array. The content provider's hasChildren treats null
        // as having no children, so the node shows no expand arrow.
        return null;
    }
}
