// Stand-in for WTP's JSON document model (org.eclipse.wst.json.core, served by no registry): the model of a JSON
// text, parsed when the model is made. The parse is lenient: comments count as white space, and at a syntax error
// it keeps what it has read so far.
package org.eclipse.wst.json.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.json.core.document.IJSONDocument;
import org.eclipse.wst.json.core.document.IJSONModel;
import org.eclipse.wst.json.core.document.IJSONNode;
import org.eclipse.wst.json.core.document.IJSONObject;
import org.eclipse.wst.json.core.document.IJSONPair;
import org.eclipse.wst.json.core.document.IJSONValue;
import org.eclipse.wst.sse.core.internal.model.AbstractStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

public class JSONModelImpl extends AbstractStructuredModel implements IJSONModel {
	private final Node document;
	private final String text;
	private int pos;

	public JSONModelImpl(IStructuredDocument structuredDocument) {
		super(structuredDocument);
		text = structuredDocument.get();
		document = new Doc();
		document.start = 0;
		try {
			skip();
			if (pos < text.length()) {
				document.add(value());
			}
		} catch (IllegalStateException e) {
			// syntax error: the nodes read so far stay
		}
		document.end = text.length();
	}

	public IJSONDocument getDocument() {
		return (IJSONDocument) document;
	}

	private void skip() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (text.startsWith("//", pos)) {
				int eol = text.indexOf('\n', pos);
				pos = eol < 0 ? text.length() : eol + 1;
			} else if (text.startsWith("/*", pos)) {
				int end = text.indexOf("*/", pos + 2);
				pos = end < 0 ? text.length() : end + 2;
			} else {
				return;
			}
		}
	}

	private char peek() {
		if (pos >= text.length()) {
			throw new IllegalStateException("end of text");
		}
		return text.charAt(pos);
	}

	private Node value() {
		char c = peek();
		Node node;
		if (c == '{') {
			node = new Obj();
			node.start = pos++;
			skip();
			while (peek() != '}') {
				node.add(pair());
				skip();
				if (peek() == ',') {
					pos++;
					skip();
				}
			}
		} else if (c == '[') {
			node = new Value(IJSONNode.ARRAY_NODE);
			node.start = pos++;
			skip();
			while (peek() != ']') {
				node.add(value());
				skip();
				if (peek() == ',') {
					pos++;
					skip();
				}
			}
		} else if (c == '"') {
			node = new Value(IJSONNode.VALUE_NODE);
			node.start = pos;
			string();
			node.end = pos;
			return node;
		} else {
			node = new Value(IJSONNode.VALUE_NODE);
			node.start = pos;
			while (pos < text.length() && "{}[],:\"".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			if (pos == node.start) {
				throw new IllegalStateException("value expected at " + pos);
			}
			node.end = pos;
			return node;
		}
		pos++;
		node.end = pos;
		return node;
	}

	private Pair pair() {
		if (peek() != '"') {
			throw new IllegalStateException("name expected at " + pos);
		}
		Pair pair = new Pair();
		pair.start = pos;
		pair.name = string();
		skip();
		if (peek() != ':') {
			throw new IllegalStateException("':' expected at " + pos);
		}
		pos++;
		pair.nameEnd = pos;
		skip();
		Node value = value();
		value.owner = pair;
		pair.add(value);
		pair.end = value.end;
		return pair;
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (peek() != '"') {
			char c = text.charAt(pos++);
			if (c == '\\') {
				char e = peek();
				pos++;
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
				default: sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		pos++;
		return sb.toString();
	}

	private abstract class Node implements IJSONNode {
		int start, end;
		Node parent;
		Pair owner;
		final List<Node> children = new ArrayList<>();

		void add(Node child) {
			child.parent = this;
			children.add(child);
		}

		public IJSONNode getFirstChild() {
			return children.isEmpty() ? null : children.get(0);
		}

		private IJSONNode sibling(int step) {
			if (parent == null) {
				return null;
			}
			int i = parent.children.indexOf(this) + step;
			return i >= 0 && i < parent.children.size() ? parent.children.get(i) : null;
		}

		public IJSONNode getNextSibling() {
			return sibling(1);
		}

		public IJSONNode getPreviousSibling() {
			return sibling(-1);
		}

		public IJSONPair getOwnerPairNode() {
			return owner;
		}

		public IJSONModel getModel() {
			return JSONModelImpl.this;
		}

		public IStructuredDocumentRegion getStartStructuredDocumentRegion() {
			final int regionEnd = regionEnd();
			return () -> regionEnd;
		}

		int regionEnd() {
			return Math.min(end, start + 1);
		}

		public boolean contains(int offset) {
			return offset >= start && offset < end;
		}

		public int getStartOffset() {
			return start;
		}

		public int getEndOffset() {
			return end;
		}

		public int getLength() {
			return end - start;
		}
	}

	private final class Doc extends Node implements IJSONDocument {
		public short getNodeType() {
			return DOCUMENT_NODE;
		}
	}

	private final class Obj extends Node implements IJSONObject {
		public short getNodeType() {
			return OBJECT_NODE;
		}
	}

	private final class Value extends Node implements IJSONValue {
		private final short type;

		Value(short type) {
			this.type = type;
		}

		public short getNodeType() {
			return type;
		}
	}

	private final class Pair extends Node implements IJSONPair {
		String name;
		int nameEnd;

		public short getNodeType() {
			return PAIR_NODE;
		}

		public String getName() {
			return name;
		}

		public IJSONValue getValue() {
			return (IJSONValue) children.get(0);
		}

		int regionEnd() {
			return nameEnd;
		}
	}
}
