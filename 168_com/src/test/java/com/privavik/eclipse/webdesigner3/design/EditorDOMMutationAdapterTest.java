package com.privavik.eclipse.webdesigner3.design;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.mozilla.xpcom.nsIDOMRange;
import org.mozilla.xpcom.nsIDOMText;
import org.mozilla.xpcom.nsISelection;

/**
 * How the design page's edits reach the designer: the editor's callbacks of one edit come as one
 * edit action, a deletion inside a text node as that node's new text, and a join of two text nodes
 * as the left one removed and the right one holding the joined text.
 */
public class EditorDOMMutationAdapterTest {

	private final List<String> calls = new ArrayList<>();

	private final IEditorDOMMutationDelegate delegate = new IEditorDOMMutationDelegate() {
		public void editActionStarted(String theEditActionDescription) {
			calls.add("started " + theEditActionDescription);
		}

		public void editActionFinished() {
			calls.add("finished");
		}

		public void editorDOMNodeInserted(DOMNodeInsertedEvent theEvent) {
			calls.add("inserted " + theEvent.getTargetNode().getNodeName());
		}

		public void editorDOMNodeRemoved(DOMNodeRemovedEvent theEvent) {
			calls.add("removed " + theEvent.getTargetNode().getNodeName());
		}

		public void editorDOMTextChanged(DOMTextChangedEvent theEvent) {
			calls.add("text " + theEvent.getTargetNode().getNodeName() + " " + theEvent.getPrevValue() + " -> " + theEvent.getNewValue());
		}

		public void editorDOMNodeRebuildChildren(nsIDOMNode theRebuildNode) {
			calls.add("rebuild " + theRebuildNode.getNodeName());
		}
	};

	private final Map<nsIDOMNode, List<nsIDOMNode>> children = new HashMap<>();

	/** A node of the design DOM: a text node (with its text) or an element, appended to the given parent's children. */
	private <T extends nsIDOMNode> T node(Class<T> type, String name, String data, nsIDOMNode parent) {
		T node = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "getNodeType": return Short.valueOf(type == nsIDOMText.class ? (short) 3 : (short) 1);
			case "getNodeName": return name;
			case "getData": return data;
			case "getParentNode": return parent;
			case "getNextSibling": List<nsIDOMNode> siblings = children.get(parent);
				return siblings.indexOf(p) + 1 < siblings.size() ? siblings.get(siblings.indexOf(p) + 1) : null;
			case "getChildNodes": List<nsIDOMNode> kids = children.get(p);
				return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { nsIDOMNodeList.class },
						(q, n, b) -> kids.get(((Long) b[0]).intValue()));
			case "queryInterface": return p;
			case "equals": return Boolean.valueOf(p == a[0]);
			case "hashCode": return Integer.valueOf(System.identityHashCode(p));
			default: return null;
			}
		}));
		if (parent != null)
			children.computeIfAbsent(parent, k -> new ArrayList<>()).add(node);
		return node;
	}

	private static nsISelection selectionOf(nsIDOMNode container, int start, nsIDOMNode endContainer, int end) {
		nsIDOMRange range = (nsIDOMRange) Proxy.newProxyInstance(nsIDOMRange.class.getClassLoader(), new Class<?>[] { nsIDOMRange.class },
				(p, m, a) -> {
					switch (m.getName()) {
					case "getStartContainer": case "getCommonAncestorContainer": return container;
					case "getEndContainer": return endContainer;
					case "getStartOffset": return Integer.valueOf(start);
					case "getEndOffset": return Integer.valueOf(end);
					default: return null;
					}
				});
		return (nsISelection) Proxy.newProxyInstance(nsISelection.class.getClassLoader(), new Class<?>[] { nsISelection.class },
				(p, m, a) -> m.getName().equals("getRangeCount") ? Integer.valueOf(1) : m.getName().equals("getRangeAt") ? range : null);
	}

	@Test
	public void deletingPartOfATextNodeIsOneEditThatChangesItsText() {
		nsIDOMElement p = node(nsIDOMElement.class, "P", null, null);
		nsIDOMText text = node(nsIDOMText.class, "#text", "abcdef", p);
		EditorDOMMutationAdapter adapter = new EditorDOMMutationAdapter(delegate);
		adapter.willDeleteSelection(selectionOf(text, 2, text, 4));
		adapter.willDeleteText(text, 2, 2);
		adapter.editAction();
		adapter.editAction();
		assertEquals(Arrays.asList("started Design Edit", "text #text abcdef -> abef", "finished"), calls);
	}

	@Test
	public void deletingFromATextToItsParentsOffsetRemovesOnlyTheNodesBetween() {
		nsIDOMElement p = node(nsIDOMElement.class, "P", null, null);
		nsIDOMText text = node(nsIDOMText.class, "#text", "ab", p);
		node(nsIDOMElement.class, "B", null, p);
		node(nsIDOMElement.class, "I", null, p);
		new EditorDOMMutationAdapter(delegate).willDeleteSelection(selectionOf(text, 1, p, 2));
		assertEquals(Arrays.asList("started Design Edit", "text #text ab -> a", "removed B"), calls);
	}

	@Test
	public void deletingFromTheParentAtTheEndTextsOwnOffsetKeepsThatText() {
		nsIDOMElement p = node(nsIDOMElement.class, "P", null, null);
		node(nsIDOMElement.class, "B", null, p);
		nsIDOMText text = node(nsIDOMText.class, "#text", "ab", p);
		new EditorDOMMutationAdapter(delegate).willDeleteSelection(selectionOf(p, 1, text, 1));
		assertEquals(Arrays.asList("started Design Edit", "text #text ab -> b"), calls);
	}

	@Test
	public void joiningTwoTextNodesRemovesTheLeftAndReportsTheJoinedText() {
		nsIDOMElement p = node(nsIDOMElement.class, "P", null, null);
		nsIDOMText left = node(nsIDOMText.class, "left", "ab", p);
		nsIDOMText right = node(nsIDOMText.class, "right", "abcd", p);
		EditorDOMMutationAdapter adapter = new EditorDOMMutationAdapter(delegate);
		adapter.willJoinNodes(left, right, p);
		adapter.didJoinNodes(left, right, p, 0);
		adapter.editAction();
		assertEquals(Arrays.asList("started Design Edit", "removed left", "text right null -> abcd", "finished"), calls);
	}
}
