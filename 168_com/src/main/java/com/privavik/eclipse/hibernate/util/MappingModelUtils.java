/*
 * Tells whether a DOM node is a text node whose value is empty or only whitespace after trimming;
 * null gives false.
 */
package com.privavik.eclipse.hibernate.util;

import org.w3c.dom.Node;

public class MappingModelUtils {
    private MappingModelUtils() {
    }

    public static boolean isWhitespaceTextNode(Node node) {
        if (node != null &&
                Node.TEXT_NODE == node.getNodeType() &&
                0 == node.getNodeValue().trim().length()) {
            return true;
        }
        return false;
    }
}
