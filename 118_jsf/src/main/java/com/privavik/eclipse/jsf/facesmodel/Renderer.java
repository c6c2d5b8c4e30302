/*
 * Extends the MyFaces digester Renderer element with six lists: descriptions, display names,
 * icons, facets, attributes and render extensions, each allocated on its first add. Each list
 * getter returns an iterator over its list, or a shared empty iterator while the list is still
 * null. getDescriptions is the exception: it creates and stores an empty list, so its ListIterator
 * stays backed by this object. getTypeCode reports the fixed code 15, one less than RenderKit's.
 */
package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Renderer extends org.apache.myfaces.config.impl.digester.elements.Renderer implements IJSFToolSupport {

    private static final int TYPE_CODE = 15;
    /**
     * These three lists have package access, unlike the private lists below, so other classes in
     * this package can reach them directly.
     */
    List description;
    List displayName;
    List icon;
    private List facets = null;
    private List attributes = null;
    private List renderExtensions = null;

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
    
    public void addFacet(Facet value) {
        if (facets == null) {
            facets = new ArrayList();
        }
        facets.add(value);
    }
    
    /**
     * The iterator walks the live ArrayList, so removing through it removes the facet from this
     * renderer, and adding a facet during iteration makes the iterator throw
     * ConcurrentModificationException.
     */
    public Iterator getFacets() {
        if (facets == null) {
        	return Collections.EMPTY_LIST.iterator();
        }
        return facets.iterator();
    }
    
    public void addAttribute(Attribute value) {
        if (attributes == null) {
            attributes = new ArrayList();
        }
        attributes.add(value);
    }
    
    public Iterator getAttributes() {
        if (attributes == null) {
        	return Collections.EMPTY_LIST.iterator();
        }
        return attributes.iterator();
    }
    
    /**
     * Any object type is accepted, and getRenderExtensions hands the items back in insertion order
     * with no casting or checks.
     */
    public void addRenderExtension(Object value) {
        if (renderExtensions == null) {
            renderExtensions = new ArrayList();
        }
        renderExtensions.add(value);
    }
    
    public Iterator getRenderExtensions() {
        if (renderExtensions == null) {
        	return Collections.EMPTY_LIST.iterator();
        }
        return renderExtensions.iterator();
    }
}
