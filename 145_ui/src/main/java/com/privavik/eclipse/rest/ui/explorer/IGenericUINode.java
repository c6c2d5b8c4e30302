/*
 * Contract for tree nodes that are not model elements: a styled label, an icon, a parent and an
 * optional array of children.
 */
package com.privavik.eclipse.rest.ui.explorer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public interface IGenericUINode {

    public abstract StyledString getLabel();

    public abstract Image getIcon();

    public abstract Object getParent();

    public abstract Object[] getChildren();

}
