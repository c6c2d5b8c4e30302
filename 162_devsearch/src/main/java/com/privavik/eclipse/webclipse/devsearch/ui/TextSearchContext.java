/*
 * A minimal search context that carries only a typed phrase. Every other accessor returns null or
 * false, so it names no part, selection, resource or search engine and is never an auto search.
 */
package com.privavik.eclipse.webclipse.devsearch.ui;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;

import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class TextSearchContext implements IDevSearchContext {
	private String searchPhrase;
	
	public TextSearchContext(String searchPhrase) {
		this.searchPhrase = searchPhrase;
	}

	public String getSearchPhrase() {
		return searchPhrase;
	}

	public IWorkbenchPart getPart() {
		return null;
	}

	public Set<String> getSearchEngineIds() {
		return null;
	}

	public ISelection getSelection() {
		return null;
	}

	public Object getProperty(String name) {
		return null;
	}

	public boolean getFlag(String flagName) {
		return false;
	}

	public IResource getResource() {
		return null;
	}

	public boolean isAutoSearch() {
		return false;
	}

	/**
	 * Reports no change only when the other context is also a TextSearchContext with the same
	 * phrase, either the same reference (both null included) or equal strings. Null or any other
	 * context type, such as a DevSearchContext, counts as changed.
	 */
	public boolean contextChanged(IDevSearchContext other) {
		//if the other target is another TextSearchContext then we simply compare the string values
		if (other != null && other instanceof TextSearchContext) {
			if (searchPhrase == ((TextSearchContext)other).searchPhrase || (searchPhrase != null && ((TextSearchContext)other).searchPhrase != null && ((TextSearchContext)other).searchPhrase.equals(searchPhrase)))
				return false; //contexts did not change
		}
		return true; //unknown context or different text
	}

}
