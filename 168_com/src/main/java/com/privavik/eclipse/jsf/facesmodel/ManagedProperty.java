/*
 * Extends the MyFaces digester managed-property element with lazily created lists of descriptions,
 * display names and icons, plus a local copy of the value. Each list stays null until its first
 * add. The getters then return iterators over it, or an empty iterator when nothing was added,
 * except getDescriptions, which creates an empty list instead.
 */
package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The <code>ManagedProperty</code> class represents the Managed Property of a Managed Bean
 * 
 *
 */
public class ManagedProperty extends org.apache.myfaces.config.impl.digester.elements.ManagedProperty implements IJSFToolSupport {

	/**
	 * Returned unchanged by getTypeCode, the same for every instance.
	 */
	private final static int TYPE_CODE = 10;
	private List description;
	private List displayName;
	private List icon;
	

	public static int getTypeCode() {
		return TYPE_CODE;
	}
	
    public void addDescription(String description) {
    	if (this.description == null) {
    		this.description = new ArrayList();
    	}
    	this.description.add(description);
    }


    /**
     * Unlike the other getters this allocates an empty list when none exists, so the returned
     * ListIterator is always over the stored list, and changes made through it affect that list.
     */
    public ListIterator getDescriptions() {
    	if (this.description == null) {
    		this.description = new ArrayList(1);
    	}
		return this.description.listIterator();
    }
    
    /**
     * Returns <code>true</code> if this object has at least one description
     */
    public boolean hasDescriptions() {
    	if (this.description == null || this.description.isEmpty()) {
    		return false;
    	}
    	return true;
    }
    
    public void addDisplayName(String displayName) {
		if (this.displayName == null) {
			this.displayName = new ArrayList();
		}
		this.displayName.add(displayName);
    }
    
    public Iterator getDisplayNames() {
		if (this.displayName == null) {
			return Collections.EMPTY_LIST.iterator();
		}
    	return this.displayName.iterator();
    }

    public void addIcon(Icon icon) {
		if (this.icon == null) {
			this.icon = new ArrayList();
		}
		this.icon.add(icon);
    }

    public Iterator getIcons() {
		if (this.icon == null) {
			return Collections.EMPTY_LIST.iterator();
		}
    	return this.icon.iterator();
    }
    
	private String myValue;
	
	/**
	 * @return Returns the value of the property.
	 */
	public String getValue() {
		return myValue;
	}

	/**	
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		// The value goes to the superclass and is also kept in myValue, which getValue returns;
		// the two match only while values are set through this method.
		super.setValue(value);
		this.myValue = value;
	}
}
