// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): a web page editor that has a design view and a
// source view of one page.
package org.eclipse.jst.pagedesigner.editors;

import org.eclipse.ui.IEditorPart;

public interface IHTMLEditor extends IEditorPart {
}
