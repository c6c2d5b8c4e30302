/*
 * Walks the structured-document DOM to work out which nodes were a parent's children before an
 * edit, using the LPNodeHelper adapters on the nodes. previousChildren and getAllOldAndNewChildren
 * gather current children, explicitly passed nodes and removed nodes. When a parent has no
 * recorded history, they scan the whole document for nodes whose old parent is this one.
 * previousChildren sorts by last offset through LastOffsetComparator, while the other returns an
 * unordered set. Smaller helpers list children, find child elements by name or instrumenter test,
 * and resolve an indexed slash path to a node.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.common.instrumentation.Instrumenter;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeUtil {

    /**
     * Orders nodes by their recorded offset. A node with a negative offset borrows a position next
     * to a sibling, so it sorts just after its previous sibling or just before its next one.
     */
    private static final class LastOffsetComparator implements Comparator<Node> {
        @Override
        public int compare(Node o1, Node o2) {
            if(o1 == o2) {
                return 0; // same
            }
            // Subtraction suits these offsets, which stay small, non-negative character positions
            // or -1.
            int comp = offset(o1) - offset(o2);
            if(comp != 0) {
                return comp;
            }
            // TreeSet drops elements that compare equal, so distinct nodes sharing an offset are
            // separated by toString, then by identity hash, instead of collapsed.
            int byText = o1.toString().compareTo(o2.toString());
            if(byText != 0) {
                return byText;
            }
            return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
        }

        private int offset(Node o) {
            LPNodeHelper helper = helper(o);
            if(helper.getLastOffset() >= 0) {
                return helper.getLastOffset();
            }
            if(o.getPreviousSibling() != null) {
                // Example: a previous sibling recorded at offset 10 places this node at 11,
                // directly after it.
                return helper(o.getPreviousSibling()).getLastOffset() + 1;
            }
            if(o.getNextSibling() != null) {
                return helper(o.getNextSibling()).getLastOffset() - 1;
            }
            // A node with no offset and no siblings sorts as -1, ahead of every node with a
            // recorded position.
            return -1;
        }
    }

    public static List<Node> previousChildren(Node parent, Document document, Node... otherChildren) throws LivePreviewCoreException {
        // A TreeSet both removes duplicates and keeps the result in offset order for the list
        // returned below.
        Set<Node> result = new TreeSet<>(new LastOffsetComparator());
        if(parent == null) {
            return Collections.emptyList();
        }
        if(otherChildren != null && otherChildren.length > 0) {
            result.addAll(Arrays.asList(otherChildren));
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node candidate = children.item(i);
            // Every child is cast to IDOMNode, so the parent must come from a structured-document
            // model.
            IDOMNode idomNode = (IDOMNode) candidate;
            INodeAdapter adapterFor = idomNode.getAdapterFor(LPNodeHelper.class);
            if(adapterFor != null) {
                LPNodeHelper helper = (LPNodeHelper)adapterFor;
                int lastOffset = helper.getLastOffset();
                // Children still at a negative offset have no recorded earlier position and are
                // left out of the result.
                if(lastOffset >= 0) {
                    result.add(candidate);
                }
            }
        }
        LPNodeHelper helper = helper(parent);
        // Without an old path or removed-node list there is no cheap history, so orphans are found
        // by scanning the document.
        if(helper == null || (helper.getOldPath() == null && helper.getRemovedNodes() == null)) {
            if(document == null) {
                throw new LivePreviewCoreException("Expected to find document however none provided to discover orphaned children");
            }
            // with no previous information we'll do a full scan
            Element documentElement = document.getDocumentElement();
            if(documentElement == null) {
                throw new LivePreviewCoreException("No elements found in document");
            }
            discoverOtherChildrenInModel(result, parent, documentElement);
        } else {
            // Otherwise the tracked removals alone supply the children that left this parent.
            List<Node> removed = helper.getRemovedNodes();
            if(removed != null) {
                result.addAll(removed);
            }
        }
        return new ArrayList<>(result);
    }

    public static Set<Node> getAllOldAndNewChildren(Node parent, Document document, Node... otherChildren) throws LivePreviewCoreException {
        // Unlike previousChildren, every current child is kept whatever its offset, and the set
        // has no order.
        Set<Node> result = new HashSet<>();
        if(parent == null) {
            return Collections.emptySet();
        }
        if(otherChildren != null && otherChildren.length > 0) {
            result.addAll(Arrays.asList(otherChildren));
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node candidate = children.item(i);
            result.add(candidate);
        }
        LPNodeHelper helper = helper(parent);
        if(helper == null || (helper.getOldPath() == null && helper.getRemovedNodes() == null)) {
            if(document == null) {
                throw new LivePreviewCoreException("Expected to find document however none provided to discover orphaned children");
            }
            Element documentElement = document.getDocumentElement();
            if(documentElement == null) {
                throw new LivePreviewCoreException("No elements found in document");
            }
            discoverOtherChildrenInModel(result, parent, documentElement);
        } else {
            List<Node> removed = helper.getRemovedNodes();
            if(removed != null) {
                result.addAll(removed);
            }
        }
        return result;
    }

    /**
     * Collects nodes below current whose old parent was parent but which now
     * sit under a different parent.
     */
    private static void discoverOtherChildrenInModel(Set<Node> result, Node parent, Node current) {
        // Depth-first over the whole subtree; the starting node itself is never tested, only its
        // descendants.
        NodeList children = current.getChildNodes();
        if(children == null) {
            return;
        }
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            LPNodeHelper helper = helper(child);
            if(helper != null && helper.getOldParent() == parent) {
                // A node whose recorded old parent is still its parent has not moved and is
                // skipped.
                if(child.getParentNode() != parent) {
                    result.add(child);
                }
            }
            // Recursion continues below matched nodes too, so moved descendants nested inside a
            // moved node are also collected.
            discoverOtherChildrenInModel(result, parent, child);
        }
    }

    /**
     * The cast assumes a structured-document node; the method returns null when no LPNodeHelper is
     * attached.
     */
    private static LPNodeHelper helper(Node node) {
        IDOMNode idomNode = (IDOMNode) node;
        INodeAdapter adapterFor = idomNode.getAdapterFor(LPNodeHelper.class);
        if(adapterFor != null) {
            return (LPNodeHelper) adapterFor;
        }
        return null;
    }

    public static List<Node> children(Node parent) {
        NodeList children = parent.getChildNodes();
        if(children != null) {
            // Copies the live NodeList into a list, so later DOM changes do not alter the returned
            // list.
            List<Node> result = new ArrayList<>(children.getLength());
            for (int i = 0; i < children.getLength(); i++) {
                result.add(children.item(i));
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    public static Element getDirectChildOf(Node parent, String childName) {
        NodeList childNodes = parent.getChildNodes();
        if (childNodes == null) {
            return null;
        }
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node nextChild = childNodes.item(i);
            if (nextChild instanceof Element) {
                Element nextElement = (Element) nextChild;
                // Tag names compare without case, and the first match in document order wins.
                if (nextElement.getTagName().equalsIgnoreCase(childName)) {
                    return nextElement;
                }
            }
        }
        return null;
    }
    
    public static Element getFirstNonSpecialElement(Node parent, Instrumenter instrumenter) {
    	NodeList childNodes = parent.getChildNodes();
    	for (int i = 0; i < childNodes.getLength(); i++) {
            Node nextChild = childNodes.item(i);
            // Only ElementImpl children are considered, and the instrumenter decides which ones
            // count as regular elements.
            if (nextChild instanceof ElementImpl) {
                ElementImpl childElement = (ElementImpl) nextChild;
                if (instrumenter.isValidElement(childElement)) {
                    return childElement;
                }
            }
    	}
    	return null;
    }

    /**
     * Resolves a path such as "html[0]/body[0]/div[2]" one segment at a time, where position is
     * the index of the segment being matched within childNodes. Each index counts only element
     * siblings with that name, starting from zero, so "div[2]" selects the third div. Returns null
     * when a segment finds no match.
     */
    public static Node getNodefromPath(NodeList childNodes, String path, int position) {
		String[] split = path.split("/");
		ArrayList<String> pathList = new ArrayList<String>(Arrays.asList(split));
		String[] tag = getTag(pathList.get(position));
		int cont = -1;
		Node selectedNode = null;
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node nextNode = childNodes.item(i);

			if (nextNode.getNodeType() == Node.ELEMENT_NODE && nextNode.getNodeName().equals(tag[0])) {
				cont++;
				// The index is parsed on every matching sibling, so an index that is not a number
				// throws NumberFormatException.
				if (cont == Integer.parseInt(tag[1])) {
					if (position == pathList.size() - 1) {
						return nextNode;
					} else {
						// The search continues one segment deeper, but only inside the chosen
						// node's children.
						selectedNode = getNodefromPath(nextNode.getChildNodes(), path, position + 1);
						return selectedNode;
					}
				}
			}
		}
		return selectedNode;
	}
    
    /**
     * Characters before '[' form the tag and everything after it forms the index. The last
     * character is then dropped as the closing bracket, so "div[12]" gives {"div", "12"}. Each
     * segment must contain a bracketed index; without one the index is empty and substring(0, -1)
     * throws StringIndexOutOfBoundsException.
     */
    private static String[] getTag(String subPath) {
		String tag = "";
		String position = "";
		boolean isTag = true;
		for (int i = 0; i < subPath.length(); i++) {

			char c = subPath.charAt(i);

			if (c == '[') {
				isTag = false;
			} else {
				if (isTag) {
					tag += c;
				} else {
					position += c;
				}
			}

		}
		return new String[] { tag, position.substring(0, position.length() - 1) };
	}
}
