/*
 * Adjusts the inherited outline labels. Prototype nodes get their own icon from the plugin, and
 * nodes from other files are drawn entirely in the decorations style.
 */
package com.privavik.eclipse.javascript.tern.outline;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import tern.eclipse.ide.internal.ui.views.TernOutlineLabelProvider;
import tern.server.protocol.outline.IJSNode;

public class OutlineLabelProvider extends TernOutlineLabelProvider {
	
	@Override
	protected Image getImage(IJSNode element) {
		// The base image is fetched first and kept for every node that is not a prototype
		// JSOutlineNode.
		Image image = super.getImage(element);
		if (element instanceof JSOutlineNode) {
			if (((JSOutlineNode) element).isPrototype()) {
				return JSPlugin.getDefault().getImage("icons/full/obj16/prototype.png");
			}
		}
		
		return image;
	}
	
	@Override
	protected StyledString getStyledText(IJSNode element) {
		StyledString styled = super.getStyledText(element);
		if (OpenInEditorHelper.isFromOtherFile(element)) {
			// The style covers the whole label, from offset 0 to its length.
			styled.setStyle(0, styled.length(),StyledString.DECORATIONS_STYLER);
		}
		return styled;
	}
	
}
