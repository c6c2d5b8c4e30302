// Stand-in for the BIRT report designer (org.eclipse.birt.report.designer.ui, served by no registry): the multi-page
// report editor, whose model is the open report module. The designer itself is not rebuilt.
package org.eclipse.birt.report.designer.ui.editors;

import org.eclipse.ui.part.MultiPageEditorPart;

public abstract class MultiPageReportEditor extends MultiPageEditorPart {

	/** The report module (a ModuleHandle) the editor shows. */
	public abstract Object getModel();
}
