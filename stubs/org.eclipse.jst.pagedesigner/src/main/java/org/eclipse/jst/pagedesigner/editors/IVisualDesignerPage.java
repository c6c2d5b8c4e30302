// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the page of a web page editor that holds the
// designer and the source editor; its active editor is the one last focused.
package org.eclipse.jst.pagedesigner.editors;

import org.eclipse.ui.IEditorPart;

public interface IVisualDesignerPage extends IEditorPart {

	IEditorPart getActiveEditor();
}
