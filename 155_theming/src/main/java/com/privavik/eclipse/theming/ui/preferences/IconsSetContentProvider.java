/*
 * Content provider that passes an IconColorSet array input to a structured viewer as its elements
 * and returns null for any other input.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.eclipse.webicons.IconColorSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class IconsSetContentProvider implements IStructuredContentProvider {

    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof IconColorSet[]) {
			return (IconColorSet[]) inputElement;
        } else {
            return null;
        }
    }
}
