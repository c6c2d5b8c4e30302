/*
 * An immutable description of an automation entry, holding an id, a label, two icons and an
 * importance rank. Instances are created only through newInstance and are ordered by importance,
 * then by id.
 */
package com.privavik.eclipse.webclipse.terminal.contributor;

import org.eclipse.jface.resource.ImageDescriptor;

public class AutomationDescriptor implements Comparable<AutomationDescriptor> {

    private String id;
    private String label;
    private ImageDescriptor descriptor;
    private int importance;
    private ImageDescriptor tabIcon;

    public static AutomationDescriptor newInstance(String id, String label, ImageDescriptor descriptor, int importance,
            ImageDescriptor tabIcon) {
        return new AutomationDescriptor(id, label, descriptor, importance, tabIcon);
    }

    private AutomationDescriptor(String id, String label, ImageDescriptor descriptor, int importance,
            ImageDescriptor tabIcon) {
        this.id = id;
        this.label = label;
        this.descriptor = descriptor;
        this.importance = importance;
        this.tabIcon = tabIcon;
    }

    public String getID() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public ImageDescriptor getDescriptor() {
        return descriptor;
    }

    public ImageDescriptor getTabIcon() {
        return tabIcon;
    }

    public int getImportance() {
        return importance;
    }

    /**
     * Orders by ascending importance and breaks ties by the ids' string order. For example,
     * importance 1 sorts before 5, and two entries with importance 3 compare as their ids do. In a
     * sorted set such as TreeSet, entries with equal importance and id count as duplicates even if
     * their labels or icons differ.
     */
    public int compareTo(AutomationDescriptor o) {
        int comp = importance - o.importance;
        if (comp != 0)
            return comp;
        return id.compareTo(o.id);
    }

}
