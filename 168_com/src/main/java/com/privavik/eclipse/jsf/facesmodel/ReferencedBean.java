package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A referenced-bean element of the faces-config model: a bean that is expected to be available at run time, by name and class.
 */
public class ReferencedBean implements IJSFToolSupport {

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

    private String referencedBeanName;
    private String referencedBeanClass;

    public String getReferencedBeanName() {
        return referencedBeanName;
    }

    public void setReferencedBeanName(String referencedBeanName) {
        this.referencedBeanName = referencedBeanName;
    }

    public String getReferencedBeanClass() {
        return referencedBeanClass;
    }

    public void setReferencedBeanClass(String referencedBeanClass) {
        this.referencedBeanClass = referencedBeanClass;
    }
}
