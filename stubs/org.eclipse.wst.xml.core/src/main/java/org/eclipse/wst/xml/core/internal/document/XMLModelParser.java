// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the reader that builds a structured model's
// DOM from its text. It is lenient, as an editor's model must be: it never fails; an element left open ends where an
// enclosing element's end tag (or the text) ends, an end tag that closes nothing is kept as an element without a
// start tag, and a '<' that starts no markup is text. In HTML, empty elements (br, img, ...) take no end tag, names
// match without regard to case, and script and style hold plain text; in JSP, &lt;% ... %&gt; pieces are JSP elements.
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class XMLModelParser {
	private static final Set<String> VOID = new HashSet<String>(Arrays.asList("area", "base", "br", "col", "embed", "hr", "img",
			"input", "link", "meta", "param", "source", "track", "wbr", "basefont", "frame", "isindex"));

	private final DocumentImpl document;
	private final String text;
	private final boolean html, jsp;
	private final List<NodeImpl> open = new ArrayList<NodeImpl>();
	private int pos, textStart;

	XMLModelParser(DocumentImpl document, String text, boolean html, boolean jsp) {
		this.document = document;
		this.text = text;
		this.html = html;
		this.jsp = jsp;
	}

	/** Reads the whole text into the document, whose children it replaces. */
	void parse() {
		for (NodeImpl child : document.children)
			child.parent = null;
		document.children.clear();
		document.start = 0;
		document.end = text.length();
		open.add(document);
		while (pos < text.length()) {
			int lt = text.indexOf('<', pos);
			if (lt < 0) {
				pos = text.length();
				break;
			}
			pos = lt;
			if (!markup())
				pos = lt + 1;
		}
		flushText(text.length());
		for (int i = open.size() - 1; i > 0; i--)
			open.get(i).end = text.length();
	}

	private NodeImpl current() {
		return open.get(open.size() - 1);
	}

	private void add(NodeImpl node) {
		NodeImpl parent = current();
		node.ownerDocument = document;
		node.parent = parent;
		parent.children.add(node);
	}

	/** The text between the last markup and at becomes a text node. */
	private void flushText(int at) {
		if (at > textStart) {
			TextImpl node = new TextImpl();
			node.start = textStart;
			node.end = at;
			node.data = DOMModelImpl.unescape(text.substring(textStart, at));
			add(node);
		}
		textStart = at;
	}

	/** Reads the markup at pos (a '<'); false when it is no markup. */
	private boolean markup() {
		int from = pos;
		if (text.startsWith("<!--", pos))
			return comment(from, "<!--", "-->", null);
		if (jsp && text.startsWith("<%--", pos))
			return comment(from, "<%--", "--%>", null);
		if (jsp && text.startsWith("<%", pos))
			return jspPiece(from);
		if (text.startsWith("<![CDATA[", pos)) {
			int close = text.indexOf("]]>", pos);
			int stop = close < 0 ? text.length() : close + 3;
			flushText(from);
			TextImpl node = new TextImpl();
			node.cdata = true;
			node.start = from;
			node.end = stop;
			node.data = text.substring(from + 9, close < 0 ? stop : close);
			add(node);
			pos = textStart = stop;
			return true;
		}
		if (text.regionMatches(true, pos, "<!DOCTYPE", 0, 9))
			return doctype(from);
		if (text.startsWith("<?", pos))
			return comment(from, "<?", "?>", "");
		if (text.startsWith("</", pos) && pos + 2 < text.length() && isNameStart(text.charAt(pos + 2)))
			return endTag(from);
		if (pos + 1 < text.length() && isNameStart(text.charAt(pos + 1)))
			return startTag(from);
		return false;
	}

	private boolean comment(int from, String opening, String closing, String target) {
		int close = text.indexOf(closing, from + opening.length());
		int stop = close < 0 ? text.length() : close + closing.length();
		String data = text.substring(from + opening.length(), close < 0 ? stop : close);
		flushText(from);
		CommentImpl node = new CommentImpl();
		if (target != null) {
			int space = 0;
			while (space < data.length() && !Character.isWhitespace(data.charAt(space)))
				space++;
			node.target = data.substring(0, space);
			data = data.substring(space).trim();
		}
		node.data = data;
		node.start = from;
		node.end = stop;
		add(node);
		pos = textStart = stop;
		return true;
	}

	private boolean doctype(int from) {
		int depth = 0, i = from + 9;
		while (i < text.length() && (text.charAt(i) != '>' || depth > 0)) {
			char c = text.charAt(i);
			if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			i++;
		}
		int stop = Math.min(text.length(), i + 1);
		flushText(from);
		DocumentTypeImpl node = new DocumentTypeImpl();
		String body = text.substring(from + 9, Math.min(i, text.length()));
		int subset = body.indexOf('[');
		if (subset >= 0) {
			node.internalSubset = body.substring(subset + 1, Math.max(subset + 1, body.lastIndexOf(']')));
			body = body.substring(0, subset);
		}
		List<String> words = new ArrayList<String>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(body);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
		node.name = words.isEmpty() ? "" : words.get(0);
		if (words.size() > 2 && "PUBLIC".equalsIgnoreCase(words.get(1))) {
			node.publicId = words.get(2);
			node.systemId = words.size() > 3 ? words.get(3) : null;
		} else if (words.size() > 2 && "SYSTEM".equalsIgnoreCase(words.get(1))) {
			node.systemId = words.get(2);
		}
		node.start = from;
		node.end = stop;
		add(node);
		pos = textStart = stop;
		return true;
	}

	/** A JSP piece: a directive (jsp:directive.page, ...), an expression, a declaration or a scriptlet. */
	private boolean jspPiece(int from) {
		int close = text.indexOf("%>", from + 2);
		int stop = close < 0 ? text.length() : close + 2;
		int bodyEnd = close < 0 ? stop : close;
		flushText(from);
		char kind = from + 2 < text.length() ? text.charAt(from + 2) : ' ';
		ElementImpl element;
		int bodyStart = from + 3;
		if (kind == '@') {
			int i = from + 3;
			while (i < bodyEnd && Character.isWhitespace(text.charAt(i)))
				i++;
			int nameStart = i;
			while (i < bodyEnd && isNameChar(text.charAt(i)))
				i++;
			element = document.newElement("jsp:directive." + text.substring(nameStart, i));
			element.start = from;
			pos = i;
			attributes(element, bodyEnd);
			element.emptyTag = true;
			bodyStart = bodyEnd;
		} else {
			element = document.newElement(kind == '=' ? "jsp:expression" : kind == '!' ? "jsp:declaration" : "jsp:scriptlet");
			if (kind != '=' && kind != '!')
				bodyStart = from + 2;
			element.start = from;
		}
		element.jspTag = true;
		element.startTagEnd = element.emptyTag ? stop : bodyStart;
		element.endTagStart = element.emptyTag ? -1 : bodyEnd;
		element.end = stop;
		add(element);
		if (bodyEnd > bodyStart) {
			TextImpl body = new TextImpl();
			body.start = bodyStart;
			body.end = bodyEnd;
			body.data = text.substring(bodyStart, bodyEnd);
			open.add(element);
			add(body);
			open.remove(open.size() - 1);
		}
		pos = textStart = stop;
		return true;
	}

	private boolean startTag(int from) {
		int i = from + 1;
		while (i < text.length() && isNameChar(text.charAt(i)))
			i++;
		String name = text.substring(from + 1, i);
		flushText(from);
		ElementImpl element = document.newElement(name);
		element.start = from;
		element.jspTag = jsp && name.startsWith("jsp:");
		pos = i;
		attributes(element, text.length());
		if (text.startsWith("/>", pos)) {
			element.emptyTag = true;
			pos += 2;
		} else if (pos < text.length() && text.charAt(pos) == '>') {
			pos++;
		}
		element.startTagEnd = pos;
		closeImplied(name);
		add(element);
		textStart = pos;
		if (element.emptyTag || (html && VOID.contains(name.toLowerCase()))) {
			element.end = pos;
			return true;
		}
		if (html && (name.equalsIgnoreCase("script") || name.equalsIgnoreCase("style"))) {
			int close = indexOfIgnoreCase("</" + name, pos);
			open.add(element);
			flushText(close < 0 ? text.length() : close);
			open.remove(open.size() - 1);
			if (close < 0) {
				element.end = pos = text.length();
				return true;
			}
			pos = close;
			open.add(element);
			return endTag(close);
		}
		open.add(element);
		return true;
	}

	/** The HTML elements whose start tag ends an open p. */
	private static final Set<String> BLOCK = new HashSet<String>(Arrays.asList("address", "article", "aside", "blockquote", "div", "dl",
			"fieldset", "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "header", "hr", "nav", "ol", "p", "pre", "section", "table", "ul"));

	/** In HTML a new p, li, option, dt, dd, tr, td or th ends an open one of its kind in the same parent, and a block ends an open p. */
	private void closeImplied(String name) {
		if (!html)
			return;
		String lower = name.toLowerCase();
		String same = Arrays.asList("p", "li", "option", "dt", "dd", "tr", "td", "th").contains(lower) ? lower : null;
		NodeImpl top = current();
		if ((same == null && !BLOCK.contains(lower)) || !(top instanceof ElementImpl))
			return;
		String openName = ((ElementImpl) top).name.toLowerCase();
		if (openName.equals(same) || (openName + same).matches("d[td]d[td]|t[dh]t[dh]") || (openName.equals("p") && BLOCK.contains(lower))) {
			top.end = lastEnd(top);
			open.remove(open.size() - 1);
		}
	}

	private static int lastEnd(NodeImpl node) {
		return node.children.isEmpty() ? ((ElementImpl) node).startTagEnd : node.children.get(node.children.size() - 1).end;
	}

	/** Reads the attributes of a start tag up to its '>' or '/>' (not past limit); pos ends there. */
	private void attributes(ElementImpl element, int limit) {
		while (pos < limit) {
			char c = text.charAt(pos);
			if (c == '>' || text.startsWith("/>", pos) || (jsp && text.startsWith("%>", pos)))
				return;
			if (c == '<' && !(jsp && text.startsWith("<%", pos)))
				return; // a tag left open: the next one starts here
			if (Character.isWhitespace(c) || c == '/') {
				pos++;
				continue;
			}
			AttrImpl attr = new AttrImpl();
			attr.ownerDocument = document;
			attr.element = element;
			attr.nameStart = attr.start = pos;
			while (pos < limit && !Character.isWhitespace(text.charAt(pos)) && "=>".indexOf(text.charAt(pos)) < 0
					&& !text.startsWith("/>", pos))
				pos++;
			if (pos == attr.nameStart)
				pos++;
			attr.nameEnd = attr.end = pos;
			attr.name = text.substring(attr.nameStart, attr.nameEnd);
			int i = pos;
			while (i < limit && Character.isWhitespace(text.charAt(i)))
				i++;
			if (i < limit && text.charAt(i) == '=') {
				i++;
				while (i < limit && Character.isWhitespace(text.charAt(i)))
					i++;
				attr.valueStart = i;
				if (i < limit && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
					int close = text.indexOf(text.charAt(i), i + 1);
					i = close < 0 || close >= limit ? limit : close + 1;
					attr.value = DOMModelImpl.unescape(text.substring(attr.valueStart + 1, Math.max(attr.valueStart + 1, close < 0 || close >= limit ? i : i - 1)));
				} else {
					while (i < limit && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '>')
						i++;
					attr.value = DOMModelImpl.unescape(text.substring(attr.valueStart, i));
				}
				attr.valueEnd = attr.end = pos = i;
			}
			element.attributes.add(attr);
		}
	}

	private boolean endTag(int from) {
		int i = from + 2;
		while (i < text.length() && isNameChar(text.charAt(i)))
			i++;
		String name = text.substring(from + 2, i);
		int close = text.indexOf('>', i);
		int next = text.indexOf('<', i);
		int stop = close < 0 || (next >= 0 && next < close) ? (next < 0 ? text.length() : next) : close + 1;
		flushText(from);
		int match = -1;
		for (int k = open.size() - 1; k > 0; k--) {
			String openName = ((ElementImpl) open.get(k)).name;
			if (html ? openName.equalsIgnoreCase(name) : openName.equals(name)) {
				match = k;
				break;
			}
		}
		if (match < 0) {
			ElementImpl orphan = document.newElement(name);
			orphan.startTag = false;
			orphan.start = orphan.startTagEnd = orphan.endTagStart = from;
			orphan.end = stop;
			add(orphan);
		} else {
			while (open.size() - 1 > match) {
				NodeImpl left = open.remove(open.size() - 1);
				left.end = from;
			}
			ElementImpl element = (ElementImpl) open.remove(match);
			element.endTagStart = from;
			element.end = stop;
		}
		pos = textStart = stop;
		return true;
	}

	private int indexOfIgnoreCase(String what, int from) {
		for (int i = from; i + what.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, what, 0, what.length()))
				return i;
		}
		return -1;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == ':';
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
	}
}
