package com.privavik.eclipse.jsf.designer.editors;

import com.privavik.eclipse.jsf.designer.JSFDesignerActivator;

import org.eclipse.jst.pagedesigner.editors.HTMLEditor;
import org.eclipse.jst.pagedesigner.editors.IDesignViewer;
import org.eclipse.jst.pagedesigner.editors.SimpleGraphicalEditor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.PartInitException;

/**
 * The JSF and XHTML page designer: one page, a CustomSashEditor that shows the design view next to the source editor of
 * the same page. The layout (split one above the other or side by side, design only, source only) is switched by the
 * designer's toolbar (DesignerStyleActionGroup).
 */
public class JSFDesignerEditor extends HTMLEditor {

	public static final int MODE_SASH_VERTICAL = 0;
	public static final int MODE_SASH_HORIZONTAL = 1;
	public static final int MODE_DESIGNER = 2;
	public static final int MODE_SOURCE = 3;

	private SimpleGraphicalEditor designViewer;

	private CustomSashEditor sashEditor;

	private int mode = MODE_SASH_VERTICAL;

	protected void createPages() {
		designViewer = new SimpleGraphicalEditor(this);
		sashEditor = new CustomSashEditor(designViewer, getTextEditor(), this, getEditorInput());
		try {
			int index = addPage(sashEditor, getEditorInput());
			setPageText(index, "Design"); //$NON-NLS-1$
			// The design view was made before the source editor had the page: show the page now.
			designViewer.getGraphicViewer().getRootEditPart().refresh();
		} catch (PartInitException e) {
			JSFDesignerActivator.log(e.getLocalizedMessage(), e);
		}
		setPartName(getEditorInput().getName());
	}

	public IDesignViewer getDesignViewer() {
		return designViewer;
	}

	public int getDesignerMode() {
		return mode;
	}

	/**
	 * Applies one of the MODE_ constants to the sash editor: a split sets its orientation and shows both editors, the
	 * other two maximize the design view or the source editor.
	 */
	public void setDesignerMode(int mode) {
		int previous = this.mode;
		this.mode = mode;
		if (sashEditor == null)
			return;
		// Leaving design-only or source-only first brings back the split that was there before.
		if (previous == MODE_DESIGNER || previous == MODE_SOURCE)
			sashEditor.setMaximizedEditor(null);
		switch (mode) {
		case MODE_SASH_HORIZONTAL:
			sashEditor.setOrientation(SWT.HORIZONTAL);
			break;
		case MODE_DESIGNER:
			sashEditor.setMaximizedEditor(designViewer);
			break;
		case MODE_SOURCE:
			sashEditor.setMaximizedEditor(getTextEditor());
			break;
		default:
			sashEditor.setOrientation(SWT.VERTICAL);
		}
	}
}
