// Stand-in for WTP's XML multi-page editor: a multi-page editor whose one page is a source page (a
// text editor on the input); the design (table tree) page is not rebuilt.
package org.eclipse.wst.xml.ui.internal.tabletree;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;

public class XMLMultiPageEditorPart extends MultiPageEditorPart {

	private TextEditor sourcePage;

	@Override
	protected void createPages() {
		sourcePage = new TextEditor();
		try {
			setPageText(addPage(sourcePage, getEditorInput()), "Source"); //$NON-NLS-1$
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
		setPartName(getEditorInput().getName());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		sourcePage.doSave(monitor);
	}

	@Override
	public void doSaveAs() {
		sourcePage.doSaveAs();
		setInput(sourcePage.getEditorInput());
		setPartName(getEditorInput().getName());
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}
}
