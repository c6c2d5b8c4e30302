// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): HTML model query helpers: the inclusions,
// elements that HTML allows anywhere inside the body of a page (script, noscript, ins, del), whatever the parent's
// own content says.
package org.eclipse.wst.html.core.internal.modelquery;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class HMQUtil {

	private static final String[] BODY_INCLUSIONS = { "script", "noscript", "ins", "del" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private HMQUtil() {
	}

	/** The declarations of the inclusions for a child of the element: those of the body, when the element is in one. */
	public static Collection getInclusions(Element element) {
		Collection result = new ArrayList();
		for (Node node = element; node != null; node = node.getParentNode()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && "body".equalsIgnoreCase(node.getNodeName())) { //$NON-NLS-1$
				for (String name : BODY_INCLUSIONS)
					result.add(HTMLModelQueryCMProvider.HTML.getElements().getNamedItem(name));
				break;
			}
		}
		return result;
	}
}
