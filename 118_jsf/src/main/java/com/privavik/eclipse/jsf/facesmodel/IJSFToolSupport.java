package com.privavik.eclipse.jsf.facesmodel;

import java.util.Iterator;

/**
 * The editing support that the tool adds to a faces-config model element: the descriptions,
 * display names and icons that the element's XML may hold.
 */
public interface IJSFToolSupport {

    void addDescription(String value);

    Iterator getDescriptions();

    void addDisplayName(String value);

    Iterator getDisplayNames();

    void addIcon(Icon value);

    Iterator getIcons();
}
