// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the attribute class of the structured document
// model. It keeps the offsets of its name and of its value (quotes included) in the text.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

public class AttrImpl extends NodeImpl implements IDOMAttr {
	String name;
	String value = "";
	ElementImpl element;
	int nameStart = -1, nameEnd = -1, valueStart = -1, valueEnd = -1;

	NodeImpl cloneShallow() {
		AttrImpl copy = new AttrImpl();
		copy.ownerDocument = ownerDocument;
		copy.name = name;
		copy.value = value;
		return copy;
	}

	/** The offset just past the attribute's text. */
	int textEnd() {
		return valueEnd >= 0 ? valueEnd : nameEnd;
	}

	void serialize(StringBuilder out) {
		nameStart = start = out.length();
		out.append(name);
		nameEnd = out.length();
		out.append('=');
		valueStart = out.length();
		out.append(DOMModelImpl.quote(value));
		valueEnd = end = out.length();
	}

	void moveOffsets(int delta) {
		super.moveOffsets(delta);
		nameStart += delta;
		nameEnd += delta;
		if (valueStart >= 0) {
			valueStart += delta;
			valueEnd += delta;
		}
	}

	void shiftOffsets(int pos, int length, int delta) {
		super.shiftOffsets(pos, length, delta);
		nameStart = shiftStart(nameStart, pos, length, delta);
		nameEnd = shiftEnd(nameEnd, pos, length, delta);
		valueStart = shiftStart(valueStart, pos, length, delta);
		valueEnd = shiftEnd(valueEnd, pos, length, delta);
	}

	DOMModelImpl attachedModel() {
		return element == null ? null : element.attachedModel();
	}

	/** The region of the attribute's name in its start tag (offsets relative to the tag). */
	public ITextRegion getNameRegion() {
		if (element == null || nameStart < 0 || element.getStructuredDocument() == null)
			return null;
		return element.region(DOMRegionContext.XML_TAG_ATTRIBUTE_NAME, nameStart - element.start, nameEnd - element.start, -1);
	}

	/** The value as written, quotes included, or null when the attribute has no value. */
	public String getValueRegionText() {
		if (valueStart < 0 || getStructuredDocument() == null)
			return valueStart < 0 ? null : DOMModelImpl.quote(value);
		return getStructuredDocument().get().substring(valueStart, valueEnd);
	}

	public String getNodeName() {
		return name;
	}

	public short getNodeType() {
		return ATTRIBUTE_NODE;
	}

	public String getNodeValue() {
		return value;
	}

	public void setNodeValue(String nodeValue) {
		setValue(nodeValue);
	}

	public String getTextContent() {
		return value;
	}

	public void setTextContent(String textContent) {
		setValue(textContent);
	}

	public String getPrefix() {
		int colon = name.indexOf(':');
		return colon > 0 ? name.substring(0, colon) : null;
	}

	public String getLocalName() {
		return name.substring(name.indexOf(':') + 1);
	}

	public String getNamespaceURI() {
		String prefix = getPrefix();
		return prefix == null || element == null ? null : element.lookupNamespaceURI(prefix);
	}

	// Attr

	public String getName() {
		return name;
	}

	public boolean getSpecified() {
		return true;
	}

	public String getValue() {
		return value;
	}

	/** Sets the value, rewriting only the value's text in the start tag. */
	public void setValue(String newValue) {
		String old = value;
		value = newValue == null ? "" : newValue;
		DOMModelImpl model = attachedModel();
		if (model != null && nameEnd >= 0) {
			String quoted = DOMModelImpl.quote(value);
			if (valueStart >= 0) {
				model.write(valueStart, valueEnd - valueStart, quoted);
			} else {
				model.write(nameEnd, 0, "=" + quoted);
				valueStart = nameEnd + 1;
			}
			valueEnd = end = valueStart + quoted.length();
		}
		if (element != null)
			element.notify(INodeNotifier.CHANGE, this, old, value, nameStart);
	}

	public Element getOwnerElement() {
		return element;
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public boolean isId() {
		return "id".equalsIgnoreCase(name);
	}
}
