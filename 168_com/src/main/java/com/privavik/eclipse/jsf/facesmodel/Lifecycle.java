package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The lifecycle element of the faces-config model: the phase listener classes, in the order they are declared.
 */
public class Lifecycle implements IJSFToolSupport {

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

    private List phaseListeners;

    public void addPhaseListener(String value) {
        if (phaseListeners == null) {
            phaseListeners = new ArrayList();
        }
        phaseListeners.add(value);
    }

    /**
     * Removing through the returned iterator removes the listener from the lifecycle.
     */
    public Iterator getPhaseListeners() {
        if (phaseListeners == null) {
            phaseListeners = new ArrayList(1);
        }
        return phaseListeners.iterator();
    }
}
