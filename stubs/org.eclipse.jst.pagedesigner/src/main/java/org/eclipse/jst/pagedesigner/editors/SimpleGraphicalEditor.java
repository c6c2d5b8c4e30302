// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the design view of a page. The real one lays
// the page out in GEF figures (an HTML rendering engine); this one shows the page's markup in a browser widget (text
// when no browser can be made) and shows it again when its viewer's root edit part is refreshed.
package org.eclipse.jst.pagedesigner.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.pagedesigner.viewer.HTMLGraphicalViewer;
import org.eclipse.jst.pagedesigner.viewer.IHTMLGraphicalViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class SimpleGraphicalEditor extends EditorPart implements IDesignViewer {

	private final HTMLEditor htmlEditor;
	private HTMLGraphicalViewer viewer;

	public SimpleGraphicalEditor(HTMLEditor htmlEditor) {
		this.htmlEditor = htmlEditor;
	}

	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	public void createPartControl(Composite parent) {
		viewer = new HTMLGraphicalViewer(htmlEditor);
		viewer.createControl(parent);
		getSite().setSelectionProvider(viewer);
		viewer.getRootEditPart().refresh();
	}

	public IHTMLGraphicalViewer getGraphicViewer() {
		return viewer;
	}

	public void setFocus() {
		if (viewer != null && viewer.getControl() != null)
			viewer.getControl().setFocus();
	}

	/** The source editor holds the page's text and saves it. */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
