package com.privavik.eclipse.code.livepreview.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.junit.Test;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The children a parent had before an edit, in their old order. */
public class NodeUtilTest {

	private static Node node(LPNodeHelper helper, Node... children) {
		NodeList list = (NodeList) Proxy.newProxyInstance(NodeUtilTest.class.getClassLoader(), new Class<?>[] { NodeList.class },
				(proxy, method, args) -> method.getName().equals("item") ? children[(Integer) args[0]] : children.length);
		return (Node) Proxy.newProxyInstance(NodeUtilTest.class.getClassLoader(), new Class<?>[] { IDOMNode.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAdapterFor":
						return helper;
					case "getChildNodes":
						return list;
					case "toString":
						return "#text: a";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	public void keepsTwoChildrenWithTheSameOffsetAndText() throws Exception {
		Node removed = node(new LPNodeHelper(5, null, null));
		Node current = node(new LPNodeHelper(5, null, null));
		LPNodeHelper parentHelper = new LPNodeHelper(0, null, null);
		parentHelper.setOldPath(new Path("html/body"));

		List<Node> children = NodeUtil.previousChildren(node(parentHelper, current), null, removed);

		assertEquals(2, children.size());
	}
}
