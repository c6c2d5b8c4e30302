/*
 * Puts an HTML snippet into a structured source editor at a chosen spot: next to the element under
 * the caret, inside the document's head element, or at the very start. Each insertion method first
 * moves the editor selection to that spot and then passes the string to the inherited insert call
 * through insertAndRefresh, so the text lands at the new selection. Model edits run inside a
 * ModelOperation, between beginRecording and endRecording, so they are recorded as one change
 * labelled with the drop task name. Each protected method casts the given editor to
 * StructuredTextEditor, so callers must pass that type.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.util.DOMUtil;
import com.privavik.eclipse.webdesigner3.util.ModelOperation;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.internal.encoding.ContentTypeEncodingPreferences;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.AbstractDropAction;
import org.eclipse.wst.sse.ui.internal.IExtendedSimpleEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractWebdesignerDropAction extends AbstractDropAction {
	/**
	 * Collapses the current selection to its start offset, leaving a plain caret with no
	 * highlighted text.
	 */
	protected final void updateSelections(
			final WebDesigner3 webDesigner3,
			IExtendedSimpleEditor targetEditor) {
		final int startOffset = targetEditor.getSelectionRange().x;
		final StructuredTextEditor xmlEditor = (StructuredTextEditor) targetEditor;
		xmlEditor.selectAndReveal(startOffset, 0);
	}

	protected final void insertHtmlString(String htmlString, IEditorPart targetEditor) {
		final StructuredTextEditor xmlEditor = (StructuredTextEditor) targetEditor;
		// The selection is read before the operation runs, so its offsets refer to the text as it
		// was before the drop.
		final Point selectionRange = xmlEditor.getTextViewer().getSelectedRange();

		ModelOperation operation = new ModelOperation(xmlEditor) {
			protected Object runOperation(IDOMModel model) {
				model.beginRecording(
						this, 
						Messages.AbstractWebdesignerDropAction_taskname_drop_file);
				
				IndexedRegion region = model.getIndexedRegion(selectionRange.x);
				Node targetNode = null;
				if (region instanceof Node) {
					Node node = (Node) region;
					// Only element regions move the caret; for any other node, and for a region
					// that is not a node, the snippet goes in at the original selection.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						// An empty text node serves as a placeholder: once it is in the model it
						// has source offsets, so selecting it puts the caret exactly where the
						// snippet should go.
						IDOMText textNode = (IDOMText) node.getOwnerDocument().createTextNode("");
						int sourceBegin = region.getStartOffset();
						int sourceEnd = region.getEndOffset();
						if (((IDOMElement) node).isContainer()) {
							// Midpoint test: for an element spanning offsets 100 to 140 the
							// midpoint is 120, so a caret at 110 puts the placeholder before the
							// first child and a caret at 130 appends it as the last child.
							if ((sourceBegin + sourceEnd) / 2 > selectionRange.x) {
								node.insertBefore(textNode, node.getFirstChild());
							} else {
								node.appendChild(textNode);
							}
							xmlEditor.selectAndReveal(textNode.getStartOffset(), textNode.getLength());
						} else {
							// An element that is not a container gets the caret right after its
							// end offset.
							xmlEditor.selectAndReveal(region.getEndOffset(), 0);
						}
					}
					targetNode = node.getParentNode();
				}
				// Runs inside the recording, so the caret move and the inserted text are recorded
				// together.
				insertAndRefresh(htmlString, targetEditor, targetNode);
				model.endRecording(this);
				return null;
			}
		};
		operation.run();
	}

	/**
	 * Delegates to the inherited insert, which places the string at the editor's current
	 * selection; callers must set that selection first.
	 */
	private void insertAndRefresh(String htmlString, IEditorPart targetEditor, Node targetNode) {
		insert(htmlString, targetEditor);
	}

	protected final void insertIntoHeader(String htmlString, final IEditorPart targetEditor) {
		final StructuredTextEditor xmlEditor = (StructuredTextEditor) targetEditor;
		ModelOperation operation = new ModelOperation(xmlEditor) {
			public Object runOperation(IDOMModel model) {
				model.beginRecording(this, Messages.AbstractWebdesignerDropAction_taskname_drop_file);
				Document document = model.getDocument();

				Element docElement = document.getDocumentElement();
				// Only a root whose name DOMUtil.isHtmlRootNode accepts gets the head treatment;
				// any other document receives the text at its start.
				if (DOMUtil.isHtmlRootNode(docElement.getNodeName())) {
					Element header;
					// The first head element found is used; if there is none, a new one becomes
					// the root's first child so that it comes before any body.
					NodeList headerNodes = docElement.getElementsByTagName("head");
					if (headerNodes.getLength() > 0) {
						header = (Element) headerNodes.item(0);
					} else {
						header = docElement.getOwnerDocument().createElement("head");
						docElement.insertBefore(header, docElement.getFirstChild());
					}
					// The placeholder is appended, so the snippet follows any existing head
					// content.
					IDOMText textNode = (IDOMText) header.getOwnerDocument().createTextNode("");
					header.appendChild(textNode);
					xmlEditor.selectAndReveal(textNode.getStartOffset(), textNode.getLength());
					insertAndRefresh(htmlString, targetEditor, header);
				} else {
					// This starts a second ModelOperation while the outer one is still recording.
					insertIntoBeginning(htmlString, targetEditor);
				}
				model.endRecording(this);
				return null;
			}
		};
		operation.run();
	}

	protected final void insertIntoBeginning(final String string, IEditorPart targetEditor) {
		final StructuredTextEditor xmlEditor = (StructuredTextEditor) targetEditor;
		// The caret is moved to offset 0 before the operation, so insert places the text at the
		// very top.
		xmlEditor.selectAndReveal(0, 0);
		ModelOperation operation = new ModelOperation(xmlEditor) {
			protected Object runOperation(IDOMModel model) {
				// The delimiter is looked up before recording starts and appended, so the inserted
				// text ends on a line of its own.
				String lineDelimeter = getDocumentLineDelimeter(xmlEditor, model);
				model.beginRecording(this, Messages.AbstractWebdesignerDropAction_taskname_drop_file);
				insertAndRefresh(string + lineDelimeter, targetEditor, model.getDocument());
				model.endRecording(this);
				return null;
			}
		};
		operation.run();
	}

	private String getDocumentLineDelimeter(StructuredTextEditor xmlEditor, IDOMModel model) {
		String lineDelimeter = null;
		try {
			IDocument doc = xmlEditor.getDocumentProvider().getDocument(xmlEditor.getEditorInput());

			lineDelimeter = doc.getLineDelimiter(0);
		} catch (BadLocationException e) {
			WebDesigner3Plugin.getDefault().log("Failed to detect line delimeter", e);
		}
		if (lineDelimeter == null) {
			String contentTypeId = model.getContentTypeIdentifier();
			lineDelimeter = ContentTypeEncodingPreferences.getPreferredNewLineDelimiter(contentTypeId);
			if (lineDelimeter == null)
				lineDelimeter = System.getProperty("line.separator");
		}
		return lineDelimeter;
	}
}
