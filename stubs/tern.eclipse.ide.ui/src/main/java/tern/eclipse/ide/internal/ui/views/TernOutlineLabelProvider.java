// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the labels of an outline: a node's
// name, then its type as a decoration (no Tern icons ship, so nodes have no image).
package tern.eclipse.ide.internal.ui.views;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import tern.server.protocol.outline.IJSNode;

public class TernOutlineLabelProvider extends LabelProvider implements IStyledLabelProvider {

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	@Override
	public Image getImage(Object element) {
		return element instanceof IJSNode ? getImage((IJSNode) element) : null;
	}

	public StyledString getStyledText(Object element) {
		return element instanceof IJSNode ? getStyledText((IJSNode) element) : new StyledString(String.valueOf(element));
	}

	protected Image getImage(IJSNode element) {
		return null;
	}

	protected StyledString getStyledText(IJSNode element) {
		StyledString text = new StyledString(element.getName() != null ? element.getName() : "");
		if (element.getType() != null && !element.getType().isEmpty()) {
			text.append(" : " + element.getType(), StyledString.DECORATIONS_STYLER);
		}
		return text;
	}
}
