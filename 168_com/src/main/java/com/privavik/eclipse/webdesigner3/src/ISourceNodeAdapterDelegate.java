package com.privavik.eclipse.webdesigner3.src;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Receives the changes to the source page's (WST) DOM, as the SourceNodeAdapter sorts the model's
 * notifications into them.
 */
public interface ISourceNodeAdapterDelegate {

	void sourceEditorNodeAdded(Node theNewNode);

	void sourceEditorNodeRemoved(Node theRemovedNode);

	void sourceEditorNodeStructureChanged(Node theNode);

	void sourceEditorTextNodeModified(Text theText, Object theNewValue);

	void sourceEditorCDATANodeModified(CDATASection theSection, Object theNewValue);

	void sourceEditorElementAttributeChanged(Element theElement, String theAttrName, String theOldValue, String theNewValue);

	/** Any other change of the document itself. */
	void documentChanged(Document theDocument, int theEventType, Object theChangedFeature, Object theOldValue, Object theNewValue, int thePos);
}
