// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): a toolbar action of the design view that puts
// the selected range of the page inside a style element (<b>, <i>, ...). Nothing happens before a viewer is set or
// while the range is empty.
package org.eclipse.jst.pagedesigner.actions.range;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jst.pagedesigner.viewer.IHTMLGraphicalViewer;

public class ChangeStyleAction extends Action {

	private final String tag;
	private IHTMLGraphicalViewer viewer;

	public ChangeStyleAction(String text, String tag) {
		super(text);
		this.tag = tag;
	}

	public void setViewer(IHTMLGraphicalViewer viewer) {
		this.viewer = viewer;
	}

	public void run() {
		if (viewer == null)
			return;
		ITextSelection range = viewer.getRangeSelection();
		if (range.isEmpty() || range.getLength() == 0)
			return;
		viewer.replaceRange(range.getOffset(), range.getLength(),
				"<" + tag + ">" + range.getText() + "</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
