/*
 * Handles a palette action dropped into the source editor. The caret is first moved so it does not
 * sit inside a tag name, then the action's HTML has its placeholder element names rewritten and is
 * inserted at the caret.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public final class PaletteActionDropAction extends AbstractWebdesignerDropAction {
	public boolean run(DropTargetEvent event, IEditorPart targetEditor) {
		// The class is loaded once and cached; it is the adapter key that yields the editor's DOM
		// model.
		Class cls = idomModelClass;
		if (cls == null) {
			try {
				cls = Class.forName("org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			idomModelClass = cls;
		}
		IDOMModel model = (IDOMModel) targetEditor.getAdapter(cls);
		ITextSelection selection = (ITextSelection) targetEditor.getSite().getSelectionProvider().getSelection();
		IStructuredDocumentRegion region = model.getStructuredDocument().getRegionAtCharacterOffset(selection.getOffset());
		// If the caret is in a region of type XML_TAG_NAME, it moves to the region's start so the
		// snippet goes before that tag rather than splitting it.
		if ("XML_TAG_NAME".equals(region.getType())) {
			((ITextEditor) targetEditor).selectAndReveal(region.getStart(), 0);
		}
		if (event.data instanceof IDraggableAction) {
			IDraggableAction action = (IDraggableAction) event.data;
			String htmlString = action.getHtmlString();
			// Null or empty HTML inserts nothing; run returns true either way.
			if (!Util.isNullOrEmpty(htmlString)) {
				insert(unmangle(htmlString), targetEditor);
			}
		}
		return true;
	}

	/**
	 * Replaces an element's name with the value of its wd3_tagname attribute, dropping the
	 * attribute, and recurses until none is left past position 0. Trace: for <div
	 * wd3_tagname="x">a</div>, ind is 5, the name is "x", oldName is "div", and the closing "/div"
	 * is renamed, giving <x>a</x>.
	 */
	private String unmangle(String htmlString) {
		String attributePrefix = "wd3_tagname=\"";
        final int ind = htmlString.indexOf(attributePrefix);
        if (ind > 0) {
        	int closingQuote = htmlString.indexOf('"', ind+attributePrefix.length());
            String name = htmlString.substring(ind+attributePrefix.length(), closingQuote);
            int oldNameStart = htmlString.lastIndexOf('<', ind)+1;
            // oldName runs from after '<' to one character before the attribute, so the attribute
            // must follow the tag name after exactly one separator.
            String oldName = htmlString.substring(oldNameStart, ind-1);
            StringBuffer unmangled = new StringBuffer(htmlString.substring(0, oldNameStart));
            unmangled.append(name);
            int closingTag = htmlString.indexOf("/" + oldName, closingQuote);
            // With no closing tag found, the rest of the string after the attribute is copied
            // unchanged.
            if (closingTag >= 0) {
            	unmangled.append(htmlString.substring(closingQuote+1, closingTag));
            	unmangled.append('/').append(name);
            	unmangled.append(htmlString.substring(htmlString.indexOf('>', closingTag)));
            } else {
            	unmangled.append(htmlString.substring(closingQuote+1));
            }
            
            return unmangle(unmangled.toString());
        }
        return htmlString;
	}

	static Class idomModelClass;
}
