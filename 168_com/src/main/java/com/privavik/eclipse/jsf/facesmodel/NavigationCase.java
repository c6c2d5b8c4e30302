package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A navigation-case element of the faces-config model: the action and outcome it matches, the
 * view it leads to and whether it redirects, with the tool's descriptions, display names and
 * icons.
 */
public class NavigationCase extends org.apache.myfaces.config.impl.digester.elements.NavigationCase implements IEditableNavigationCase {

    private boolean redirect;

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

    public boolean hasFromAction() {
        return getFromAction() != null;
    }

    public boolean hasFromOutcome() {
        return getFromOutcome() != null;
    }

    public boolean hasToViewId() {
        return getToViewId() != null;
    }

    public boolean isRedirect() {
        return redirect;
    }

    /**
     * The digester calls this when the case holds a redirect element.
     */
    public void setRedirect() {
        setRedirect(true);
    }

    public void setRedirect(boolean theValue) {
        redirect = theValue;
    }

    public NavigationCase toNavigationCase() {
        NavigationCase copy = new NavigationCase();
        copy.fromNavigationCase(this);
        return copy;
    }

    /**
     * Takes the values of the given case; its descriptions replace this case's.
     */
    public void fromNavigationCase(NavigationCase theCase) {
        setFromAction(theCase.getFromAction());
        setFromOutcome(theCase.getFromOutcome());
        setToViewId(theCase.getToViewId());
        setRedirect(theCase.isRedirect());
        description = null;
        Iterator descriptions = theCase.getDescriptions();
        while (descriptions.hasNext()) {
            addDescription((String) descriptions.next());
        }
    }
}
