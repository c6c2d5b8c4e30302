// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): an attribute of a structured XML document,
// with the text regions of its name and value.
package org.eclipse.wst.xml.core.internal.provisional.document;

import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.w3c.dom.Attr;

public interface IDOMAttr extends IDOMNode, Attr {

	/** The region of the attribute's name in its start tag. */
	ITextRegion getNameRegion();

	/** The value as written, quotes included, or null when the attribute has no value. */
	String getValueRegionText();
}
