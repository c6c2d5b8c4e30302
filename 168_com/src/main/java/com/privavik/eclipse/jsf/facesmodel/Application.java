package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An application element of the faces-config model (handlers, resolvers, message bundle, locale config) with the tool's descriptions, display names and icons.
 */
public class Application extends org.apache.myfaces.config.impl.digester.elements.Application implements IJSFToolSupport {

    private List description;
    private List displayName;
    private List icon;

    public void addDescription(String value) {
        if (description == null) {
            description = new ArrayList();
        }
        description.add(value);
    }

    /**
     * Creates the list on first call, so values added or removed through the returned
     * ListIterator change the stored descriptions.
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
}
