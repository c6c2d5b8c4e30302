/*
 * Tracks a set of LibraryItem objects and a revalidated flag. The flag drops to false whenever a
 * new item is added and is raised again only through setRevalidated.
 */
package com.privavik.eclipse.reporting.validator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LibraryHolder {

	private boolean revalidated = true;
	/**
	 * LibraryItem does not override equals, so membership is by identity and two items with the
	 * same name are both kept.
	 */
	private final Set libraries;

	public LibraryHolder() {
		libraries = new HashSet();
	}

	public void addLibrary(LibraryItem item) {
		if(!libraries.contains(item)) {
			libraries.add(item);
			setRevalidated(false);
		}
	}
	
	/**
	 * Removing or clearing leaves the revalidated flag as it is.
	 */
	public void removeLibrary(LibraryItem item) {
		libraries.remove(item);
	}
	
	/**
	 * Linear scan by name that returns the first match in set order, or null when name is null or
	 * nothing matches.
	 */
	public LibraryItem findLibrary(String name) {
		if(name != null) {
			for (Iterator iterator = libraries.iterator(); iterator.hasNext();)
			{
				LibraryItem item = (LibraryItem) iterator.next();
				if(item.getName().equals(name))
				return item;
			}

			return null;
		}
		return null;
	}

	public boolean isRevalidated() {
		return revalidated;
	}

	public void setRevalidated(boolean state) {
		revalidated = state;
	}

	public boolean isEmpty() {
		return libraries.isEmpty();
	}
	
	public void clear() {
		libraries.clear();
	}

}
