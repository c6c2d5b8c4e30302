// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the viewer of the design view; its root edit
// part's refresh shows the page again.
package org.eclipse.jst.pagedesigner.viewer;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.text.ITextSelection;

public interface IHTMLGraphicalViewer extends GraphicalViewer {

	/** The range of the page the style actions work on (empty when nothing is selected). */
	ITextSelection getRangeSelection();

	/** Replaces the range with the text and shows the page again. */
	void replaceRange(int offset, int length, String text);
}
