// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the design view of a page and its viewer.
package org.eclipse.jst.pagedesigner.editors;

import org.eclipse.jst.pagedesigner.viewer.IHTMLGraphicalViewer;

public interface IDesignViewer {

	IHTMLGraphicalViewer getGraphicViewer();
}
