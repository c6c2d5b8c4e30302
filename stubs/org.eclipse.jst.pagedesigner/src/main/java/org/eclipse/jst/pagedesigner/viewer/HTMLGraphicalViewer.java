// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the design view's viewer. It shows the text of
// its editor's page in a browser widget (in a read-only text widget when no browser can be made); its root edit part's
// refresh shows the current text again. Its range selection is the source editor's selected text.
package org.eclipse.jst.pagedesigner.viewer;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.ui.parts.AbstractEditPartViewer;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jst.pagedesigner.editors.HTMLEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class HTMLGraphicalViewer extends AbstractEditPartViewer implements IHTMLGraphicalViewer {

	private final HTMLEditor htmlEditor;

	public HTMLGraphicalViewer(HTMLEditor htmlEditor) {
		this.htmlEditor = htmlEditor;
		setRootEditPart(new PageRootEditPart());
	}

	public Control createControl(Composite parent) {
		Control control;
		try {
			control = new Browser(parent, SWT.NONE);
		} catch (SWTError noBrowser) {
			control = new StyledText(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		}
		setControl(control);
		return control;
	}

	public EditPart findObjectAt(Point location) {
		return getRootEditPart();
	}

	/** Shows the page's current text. */
	void show() {
		Control control = getControl();
		IDocument document = htmlEditor.getDocument();
		if (control == null || control.isDisposed() || document == null)
			return;
		if (control instanceof Browser)
			((Browser) control).setText(document.get());
		else
			((StyledText) control).setText(document.get());
	}

	public ITextSelection getRangeSelection() {
		ISelection selection = htmlEditor.getTextEditor().getSelectionProvider() == null ? null
				: htmlEditor.getTextEditor().getSelectionProvider().getSelection();
		if (selection instanceof ITextSelection)
			return (ITextSelection) selection;
		return TextSelection.emptySelection();
	}

	public void replaceRange(int offset, int length, String text) {
		IDocument document = htmlEditor.getDocument();
		if (document == null)
			return;
		try {
			document.replace(offset, length, text);
		} catch (BadLocationException e) {
			return;
		}
		getRootEditPart().refresh();
	}

	/** The root of the design view: refreshing it shows the page again. */
	private class PageRootEditPart extends AbstractEditPart implements RootEditPart {
		private EditPartViewer viewer;
		private EditPart contents;

		public EditPart getContents() {
			return contents;
		}

		public void setContents(EditPart contents) {
			this.contents = contents;
		}

		public void setViewer(EditPartViewer viewer) {
			this.viewer = viewer;
		}

		public RootEditPart getRoot() {
			return this;
		}

		public EditPartViewer getViewer() {
			return viewer;
		}

		protected void createEditPolicies() {
		}

		/** The page is shown whole: the root has no child edit parts to place. */
		protected void addChildVisual(EditPart child, int index) {
		}

		protected void removeChildVisual(EditPart child) {
		}

		protected void refreshVisuals() {
			show();
		}
	}
}
