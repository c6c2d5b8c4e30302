/*
 * Extends the MyFaces digester RenderKit element with lists of descriptions, display names and
 * icons, each created on its first add, and a fixed type code of 16. The getters return iterators
 * over these lists, or a shared empty iterator while nothing has been added. getRenderers treats
 * the inherited renderer list the same way.
 */
package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Render Kit Model Class - includes JSF Tool support features
 *
 */
public class RenderKit extends org.apache.myfaces.config.impl.digester.elements.RenderKit implements IJSFToolSupport {

    private static final int TYPE_CODE = 16;
    private List description;
    private List displayName;
    private List icon;

    /**
     * @return the type code for this element
     */
    public static int getTypeCode() {
        return TYPE_CODE;
    }

    public void addDescription(String value) {
        if (description == null) {
            description = new ArrayList();
        }
        description.add(value);
    }

    /**
     * Unlike the other getters, this one creates and stores an empty list when none exists, so the
     * returned ListIterator is backed by the stored list and anything added through it stays with
     * this object.
     */
    public ListIterator getDescriptions() {
        if (description == null) {
            description = new ArrayList(1);
        }
        return description.listIterator();
    }

    public void addDisplayName(String value) {
        if (displayName == null) {
            displayName = new ArrayList();
        }
        displayName.add(value);
    }

    /**
     * A shared empty iterator stands in for a list never created, so callers need no null check.
     */
    public Iterator getDisplayNames() {
        if (displayName == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        return displayName.iterator();
    }

    public void addIcon(Icon value) {
        if (icon == null) {
            icon = new ArrayList();
        }
        icon.add(value);
    }

    public Iterator getIcons() {
        if (icon == null) {
        	return Collections.EMPTY_LIST.iterator();
        }
        return icon.iterator();
    }
    
    public Iterator getRenderers() {
    	// getRenderer is inherited from the MyFaces element; a null result there becomes an empty
    	// iterator.
    	List _renderers = getRenderer();
    	return _renderers == null ? Collections.EMPTY_LIST.iterator() : _renderers.iterator();
    }
}
