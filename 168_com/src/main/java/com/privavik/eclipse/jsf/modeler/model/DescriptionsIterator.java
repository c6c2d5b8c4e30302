package com.privavik.eclipse.jsf.modeler.model;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The description children of a config element, as text, in document order. Changes made through
 * the iterator go to the document: remove takes the description element out, set replaces its
 * text, add inserts a new description element at the cursor.
 */
class DescriptionsIterator implements ListIterator {

    private static final String DESCRIPTION = "description"; //$NON-NLS-1$

    private final Element parent;

    private final List descriptions = new ArrayList();

    /** Index of the element next() returns. */
    private int cursor;

    /** Index of the element last returned by next() or previous(), or -1. */
    private int lastReturned = -1;

    DescriptionsIterator(Element theParent) {
        parent = theParent;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && DESCRIPTION.equals(child.getNodeName())) {
                descriptions.add(child);
            }
        }
    }

    private static String textOf(Element theDescription) {
        StringBuffer text = new StringBuffer();
        for (Node child = theDescription.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Text) {
                text.append(((Text) child).getData());
            }
        }
        return text.toString().trim();
    }

    public boolean hasNext() {
        return cursor < descriptions.size();
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        lastReturned = cursor++;
        return textOf((Element) descriptions.get(lastReturned));
    }

    public boolean hasPrevious() {
        return cursor > 0;
    }

    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        lastReturned = --cursor;
        return textOf((Element) descriptions.get(lastReturned));
    }

    public int nextIndex() {
        return cursor;
    }

    public int previousIndex() {
        return cursor - 1;
    }

    public void remove() {
        if (lastReturned < 0) {
            throw new IllegalStateException();
        }
        Element description = (Element) descriptions.remove(lastReturned);
        parent.removeChild(description);
        if (lastReturned < cursor) {
            cursor--;
        }
        lastReturned = -1;
    }

    public void set(Object theText) {
        if (lastReturned < 0) {
            throw new IllegalStateException();
        }
        Element description = (Element) descriptions.get(lastReturned);
        while (description.getFirstChild() != null) {
            description.removeChild(description.getFirstChild());
        }
        description.appendChild(parent.getOwnerDocument().createTextNode(((String) theText).trim()));
    }

    /**
     * Inserts a description before the one next() would return; after the last description when
     * there is none, or first in the element when it has no description yet.
     */
    public void add(Object theText) {
        Element description = parent.getOwnerDocument().createElement(DESCRIPTION);
        description.appendChild(parent.getOwnerDocument().createTextNode(((String) theText).trim()));
        Node before;
        if (cursor < descriptions.size()) {
            before = (Node) descriptions.get(cursor);
        } else if (!descriptions.isEmpty()) {
            before = ((Node) descriptions.get(descriptions.size() - 1)).getNextSibling();
        } else {
            before = parent.getFirstChild();
        }
        parent.insertBefore(description, before);
        descriptions.add(cursor++, description);
        lastReturned = -1;
    }
}
