/*
 * Hyperlink that, when activated, opens an editor on a Struts 2 config and selects the text of a
 * linked action or package model object. The constructor stores the link's source region, the
 * editor input and the target. open() opens the editor, forcing the XML multi-page editor for
 * inputs that are not files, then selectRegion() highlights the target. When the target's stored
 * region starts at offset 0, it is treated as unknown and recomputed from the editor's live DOM
 * model before selecting.
 */
package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2Element;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;
import org.w3c.dom.Node;

//hyperlink that opens the struts2 config and selects the given action or package element
public class Struts2Hyperlink implements IHyperlink {
	private IRegion region;
	/**
	 * Either an IFile or an IEditorInput; open() casts to one or the other.
	 */
	private Object editorInput;
	private Object element;

	// pass in the object to highlight after opening it
	public Struts2Hyperlink(IRegion region, Object editorInput, Object element) {
		super();
		this.region = region;
		this.editorInput = editorInput;
		this.element = element;
	}

	public IRegion getHyperlinkRegion() {
		return region;
	}

	/**
	 * The text names the target action or package through a localized message; for any other
	 * target type null is returned.
	 */
	public String getHyperlinkText() {
		if (element instanceof Struts2Action) {
			return MessageFormat.format(
					Messages.Struts2Hyperlink_action_txt,
					((Struts2Action) element).getName());
		}
		if (element instanceof Struts2Package) {
			return MessageFormat.format(
					Messages.Struts2Hyperlink_package_txt,
					((Struts2Package) element).getName());
		}

		return null;
	}

	public String getTypeLabel() {
		return null;
	}

	public void open() {
		IEditorPart editor = null;
		try {
			// For files, the platform picks the editor; other inputs are opened in the XML
			// multi-page editor by id, which is the editor type selectRegion checks before
			// recomputing offsets.
			if(editorInput instanceof IFile)
				editor = IDE.openEditor(PlatformUIUtil.getActivePage(), (IFile)editorInput);
			else
				editor = IDE.openEditor(PlatformUIUtil.getActivePage(), (IEditorInput)editorInput, "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart");
		} catch (PartInitException ex) {
			// When opening fails, the error is logged and no selection is attempted, since there
			// is no editor to select in.
			Struts2Core.getDefault().log(
					Messages.Struts2Hyperlink_error_opening_editor_txt, ex);
			return;
		}
		selectRegion(editor);
	}

	private void selectRegion(IEditorPart editor) {
		// Only Struts2Element targets carry a region, so other targets just open the file.
		if (!(element instanceof Struts2Element))
			return;

		IRegion selectRegion = ((Struts2Element) element).getRegion();

		// The text editor is obtained as an adapter of the opened part; the final selection goes
		// through its selection provider.
		StructuredTextEditor sse = (StructuredTextEditor) editor
				.getAdapter(ITextEditor.class);

		// see if we have to get the region again as it might have changed
		if (selectRegion.getOffset() == 0
				&& editor instanceof XMLMultiPageEditorPart) {
			IDocument document = sse.getTextViewer().getDocument();
			// Each getExistingModelForRead must be balanced by releaseFromRead, hence the finally
			// block around the DOM lookup.
			DOMModelImpl existingModelForRead = (DOMModelImpl) StructuredModelManager
					.getModelManager().getExistingModelForRead(document);

			try {
				IDOMDocument doc = existingModelForRead.getDocument();
				Node findNode = ((Struts2Element) element).findNode(doc);
				// make it a tad bit robust to find the node
				if (findNode != null && findNode instanceof ElementImpl) {
					int selectStart = ((ElementImpl) findNode)
							.getStartOffset();
					int selectEnd = ((ElementImpl) findNode).getEndOffset();
					// The new region spans the whole element including its tags; for example,
					// start 120 and end 180 give Region(120, 60).
					selectRegion = new Region(selectStart, selectEnd
							- selectStart);
				}
			} finally {
				existingModelForRead.releaseFromRead();
			}
		}

		// if we get a valid region selection then select it
		if (selectRegion.getOffset() != 0) {
			// Offset 0 still means unresolved, so nothing is selected when the node could not be
			// found in the document.
			sse.getSelectionProvider().setSelection(
					new TextSelection(selectRegion.getOffset(), selectRegion
							.getLength()));
		}

	}
}
