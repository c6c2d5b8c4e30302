package com.privavik.eclipse.jsf.facesmodel;

import java.util.ListIterator;

/**
 * The first description of a faces-config model element: the one the wizards show and edit.
 */
public class ModelUtil {

    private ModelUtil() {
    }

    public static boolean hasDescriptions(IJSFToolSupport theElement) {
        return theElement.getDescriptions().hasNext();
    }

    /**
     * Returns null when the element has no description.
     */
    public static String getFirstDescription(IJSFToolSupport theElement) {
        java.util.Iterator descriptions = theElement.getDescriptions();
        return descriptions.hasNext() ? (String) descriptions.next() : null;
    }

    /**
     * Replaces the first description with the given text, or adds it when there is none. A null
     * or blank text removes the first description.
     */
    public static void updateFirstDescription(IJSFToolSupport theElement, String theDescription) {
        boolean empty = theDescription == null || theDescription.trim().length() == 0;
        java.util.Iterator descriptions = theElement.getDescriptions();
        if (descriptions.hasNext()) {
            descriptions.next();
            ListIterator first = (ListIterator) descriptions;
            if (empty) {
                first.remove();
            } else {
                first.set(theDescription);
            }
        } else if (!empty) {
            theElement.addDescription(theDescription);
        }
    }
}
