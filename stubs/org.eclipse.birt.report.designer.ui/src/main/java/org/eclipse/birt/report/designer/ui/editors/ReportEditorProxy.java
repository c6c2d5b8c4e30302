// Stand-in for the BIRT report designer (org.eclipse.birt.report.designer.ui, served by no registry): the editor part
// that the workbench opens on a report file and that holds the real report editor. The designer itself is not
// rebuilt: no editor of this type is registered, so none is ever open.
package org.eclipse.birt.report.designer.ui.editors;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

public abstract class ReportEditorProxy extends EditorPart {

	/** The report editor this proxy holds. */
	public abstract IEditorPart getEditorPart();
}
