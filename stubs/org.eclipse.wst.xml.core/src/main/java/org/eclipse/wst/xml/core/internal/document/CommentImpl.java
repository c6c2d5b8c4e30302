// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the comment and processing-instruction node
// class of the structured document model (&lt;!-- data --&gt;, &lt;?target data?&gt;).
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.ProcessingInstruction;

public class CommentImpl extends NodeImpl implements Comment, ProcessingInstruction {
	String data = "";
	/** The target of a processing instruction; null for a comment. */
	String target;

	NodeImpl cloneShallow() {
		CommentImpl copy = new CommentImpl();
		copy.ownerDocument = ownerDocument;
		copy.data = data;
		copy.target = target;
		return copy;
	}

	private String markup() {
		return target == null ? "<!--" + data + "-->" : "<?" + target + (data.isEmpty() ? "" : " " + data) + "?>";
	}

	void serialize(StringBuilder out) {
		start = out.length();
		out.append(markup());
		end = out.length();
	}

	public String getNodeName() {
		return target == null ? "#comment" : target;
	}

	public short getNodeType() {
		return target == null ? COMMENT_NODE : PROCESSING_INSTRUCTION_NODE;
	}

	public String getNodeValue() {
		return data;
	}

	public void setNodeValue(String nodeValue) {
		setData(nodeValue);
	}

	public String getTextContent() {
		return data;
	}

	public String getTarget() {
		return target;
	}

	public String getData() {
		return data;
	}

	public void setData(String newData) {
		String old = data;
		data = newData == null ? "" : newData;
		DOMModelImpl model = attachedModel();
		if (model != null && start >= 0) {
			String markup = markup();
			int at = start;
			model.write(at, end - at, markup);
			start = at; // an empty node's start lies at the change and moved with it
			end = at + markup.length();
		}
		notify(INodeNotifier.CHANGE, null, old, data, start);
	}

	public int getLength() {
		return data.length();
	}

	public String substringData(int offset, int count) {
		if (offset < 0 || offset > data.length())
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "offset " + offset);
		return data.substring(offset, Math.min(data.length(), offset + count));
	}

	public void appendData(String arg) {
		setData(data + arg);
	}

	public void insertData(int offset, String arg) {
		setData(substringData(0, offset) + arg + data.substring(offset));
	}

	public void deleteData(int offset, int count) {
		replaceData(offset, count, "");
	}

	public void replaceData(int offset, int count, String arg) {
		setData(substringData(0, offset) + arg + data.substring(Math.min(data.length(), offset + count)));
	}
}
