/*
 * Value object for one automation entry: an id, a label, an image descriptor, a tab icon and an
 * importance rank, all set once through newInstance and never changed afterwards. compareTo orders
 * entries by ascending importance and then by id, which is the order in which the TreeSet built by
 * ProjectTerminalContributorService returns them.
 */
package com.privavik.eclipse.code.terminal.plus.contributors;

import org.eclipse.jface.resource.ImageDescriptor;

public class AutomationDescriptor implements Comparable<AutomationDescriptor> {

	private String id;
	private String label;
	private ImageDescriptor descriptor;
	private int importance;
	private ImageDescriptor tabIcon;
	
	public static AutomationDescriptor newInstance (String id,String label,ImageDescriptor descriptor, int importance,ImageDescriptor tabIcon) {
		return new AutomationDescriptor(id, label, descriptor,importance,tabIcon);
	}
	
	private AutomationDescriptor(String id,String label,ImageDescriptor descriptor, int importance,ImageDescriptor tabIcon) {
		this.id=id;
		this.label=label;
		this.descriptor=descriptor;
		this.importance=importance;
		this.tabIcon=tabIcon;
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
	
	public ImageDescriptor getTabIcon () {
		return tabIcon;
	}

	public int getImportance() {
		return importance;
	}
	
	/**
	 * Sorts by importance first and then by id if importance is equal.
	 */
	@Override
	public int compareTo(AutomationDescriptor o) {
		// A lower importance sorts first; for example, importance 1 against 3 gives -2, so the
		// first entry comes earlier.
		int comp=importance-o.importance;
		if (comp!=0) {
			return comp;
		}
		// With equal importance the ids decide, so a TreeSet keeps only one of two descriptors
		// whose importance and id both match.
		return id.compareTo(o.id);
	}
	
	
	
}
