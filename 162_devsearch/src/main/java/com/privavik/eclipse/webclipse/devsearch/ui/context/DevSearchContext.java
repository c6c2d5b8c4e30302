/*
 * Builds a snapshot of search properties for a workbench part and selection. The constructor seeds
 * four read-only properties, then passes this half-built context to each calculator from
 * DevSearchContextManagerImpl.getContextCalculators in turn and merges what each returns. It then
 * defaults the search phrase and freezes the engine id set. Because calculators receive the live
 * object, they see properties set by earlier calculators and can add to the shared engine id set.
 * contextChanged compares property maps to tell whether a new search is needed.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context;

import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.DevSearchContextManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public final class DevSearchContext implements IDevSearchContext {
	/**
	 * Keys a calculator's result may not overwrite; the constructor silently drops entries for
	 * them.
	 */
	private static final Set<String> READ_ONLY_PROPS = new HashSet<String>(Arrays.asList(PROP_PART, PROP_SELECTION, PROP_SEARCH_ENGINE_IDS, PROP_AUTO_SEARCH));
	/**
	 * Keys that contextChanged skips, so two contexts whose selection objects differ still compare
	 * as unchanged when all their other properties match.
	 */
	private static final Set<String> IGNORED_PROPS = new HashSet<String>(Arrays.asList(PROP_SELECTION));

	private Map<String, Object> properties = new HashMap<String, Object>();
	private IWorkbenchPart part;
	private ISelection selection;
	/**
	 * A mutable LinkedHashSet during construction, so calculators can add ids through
	 * getSearchEngineIds and keep insertion order; replaced by an unmodifiable view once the
	 * calculators have run.
	 */
	private Set<String> searchEngineIds;
	private boolean isAutoSearch;

	public DevSearchContext(IWorkbenchPart part, ISelection selection, boolean isAutoSearch) {
        this.part = part;
        searchEngineIds = new LinkedHashSet<String>();
        this.isAutoSearch = isAutoSearch;
        this.selection = selection;
        properties.put(PROP_PART, part);
        properties.put(PROP_SELECTION, selection);
		properties.put(PROP_SEARCH_ENGINE_IDS, searchEngineIds);
        // Autoboxed to Boolean so getFlag(PROP_AUTO_SEARCH) reports it.
        properties.put(PROP_AUTO_SEARCH, isAutoSearch);
        //calculate all other properties; read-only ones cannot be overwritten
        for (IDevSearchContextCalculator calculator : DevSearchContextManagerImpl.getContextCalculators()) {
        	// A later calculator's entry replaces an earlier one for the same key; if two
        	// calculators both return search-phrase, the second value remains.
        	Map<String, Object> result = calculator.calculateProperties(this);
        	if (result != null) {
        		Iterator<Map.Entry<String, Object>> iterator = result.entrySet().iterator();
        		while (iterator.hasNext()) {
        			Map.Entry<String, Object> entry = iterator.next();
        			if (!READ_ONLY_PROPS.contains(entry.getKey()))
        				properties.put(entry.getKey(), entry.getValue());
        		} 

        	}
        }

        //default values (if not calculated)
        if (properties.get(PROP_SEARCH_PHRASE) == null) {
        	// Ensures getSearchPhrase never returns null, including when a calculator stored an
        	// explicit null under that key.
        	properties.put(PROP_SEARCH_PHRASE, "");
        }
        //finally make search engine ids read-only
        searchEngineIds = Collections.unmodifiableSet(searchEngineIds);
		// The map entry is replaced too, so getProperty(PROP_SEARCH_ENGINE_IDS) and
		// getSearchEngineIds return the same unmodifiable view.
		properties.put(PROP_SEARCH_ENGINE_IDS, searchEngineIds);
	}

	public Object getProperty(String propertyName) {
		return properties.get(propertyName);
	}

	/**
	 * True only for a Boolean true value; a missing key, a null value or a non-Boolean value such
	 * as the string "true" gives false.
	 */
	public boolean getFlag(String flagName) {
		Object flagValue = properties.get(flagName);
		if (flagValue != null && flagValue instanceof Boolean && ((Boolean)flagValue).booleanValue())
			return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext#contextChanged(com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext)
	 */
	public boolean contextChanged(IDevSearchContext obj) {
		if (this == obj)
			return false;
        // Null and any other implementation, including TextSearchContext, count as a change.
        if (!(obj instanceof DevSearchContext))
        	return true;
        	
        Map<String, Object> otherContext = ((DevSearchContext)obj).properties;
        // Only this context's keys are walked, so a key that exists solely in the other context
        // does not make this return true.
        for (Iterator<Map.Entry<String, Object>> iterator = properties.entrySet().iterator(); iterator.hasNext();) {
        	Map.Entry<String, Object> entry = iterator.next();
        	String propertyName = entry.getKey();
        	if (IGNORED_PROPS.contains(propertyName))
        		continue;
        	if (!equals(entry.getValue(), otherContext.get(propertyName)))
        		return true;
        }
        return false;
    }

	private boolean equals(Object obj1, Object obj2) {
		// Treats the same reference or two nulls as equal and a single null as different, and
		// otherwise defers to equals; two distinct but equal phrase strings therefore match.
		if (obj1 != obj2 && ((obj1 == null || obj2 == null) || !obj1.equals(obj2)))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext#getPart()
	 */
	public IWorkbenchPart getPart() {
		return part;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext#getSearchEngineIds()
	 */
	public Set<String> getSearchEngineIds() {
		return searchEngineIds;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext#getSelection()
	 */
	public ISelection getSelection() {
		return selection;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext#isAutoSearch()
	 */
	public boolean isAutoSearch() {
		return isAutoSearch;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext#getSearchPhrase()
	 */
	public String getSearchPhrase() {
		// The cast expects calculators to store a String under search-phrase.
		return (String)properties.get(PROP_SEARCH_PHRASE);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext#getResource()
	 */
	public IResource getResource() {
		// Null when no calculator supplied a resource.
		return (IResource)properties.get(PROP_RESOURCE);
	}

}
