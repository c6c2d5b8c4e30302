/*
 * Viewer filter that keeps or drops outline nodes whose names match any of a set of wildcard
 * patterns, with the include flag deciding which. setPatterns builds one matcher per pattern. In
 * include mode select also recurses through the children, so a parent stays when a descendant
 * matches.
 */
package com.privavik.eclipse.javascript.tern.outline;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.wst.jsdt.internal.ui.util.StringMatcher;

import tern.server.protocol.outline.IJSNode;

/**
 * A filter for name patterns.
 */
public class NamePatternsFilter extends ViewerFilter {

	private String[] patterns;
	private StringMatcher[] matchers;
	private boolean include; // return true if element should be included
	
	public NamePatternsFilter() {
		this(true);
	}
	
	public NamePatternsFilter(boolean include) {
		this.include = include;
		this.matchers = new StringMatcher[0];
		this.patterns = new String[0];
	}

	public String[] getPatterns() {
		return patterns;
	}
	
	@Override
	public boolean select(Viewer viewer2, Object parentElement, Object element) {
		// With no patterns, every element passes or fails by the include flag alone.
		if (matchers.length == 0){
			return include;
		}
		String name= null;
		if (element instanceof IJSNode)
			name= ((IJSNode) element).getName();
		if (name != null && name.length() > 0) {
			for (int i= 0; i < matchers.length; i++) {
				if (matchers[i].match(name)) {
					return include;
				}
			}
			if (include) {
				// if nodes are included, check if any children are included 
				return hasUnfilteredChild(viewer2, element);
			}
		}
		// Reached for non-node elements, for empty names and, in exclude mode, for unmatched
		// names. For example, with include false, a node named "foo" and the pattern "bar*"
		// returns true and stays.
		return !include;
	}
	
	/**
	 * Unlike select, a null or empty name counts as a match here.
	 */
	public boolean match(String name) {
		if (name == null || name.length() <= 0) {
			return true;
		}
		for (StringMatcher matcher : matchers) {
			if (matcher.match(name)) {
				return true;
			}
		}
		return false;
	}
	
	public void setPatterns(String... aPatterns) {
		this.patterns = aPatterns;
		matchers =  new StringMatcher[aPatterns.length];
		for (int i = 0; i < aPatterns.length; i++) {
			// Matchers ignore case and keep * and ? as wildcards.
			matchers[i] = new StringMatcher(aPatterns[i], true, false);
		}
	}
	
	private boolean hasUnfilteredChild(Viewer viewer2, Object element) {
		if (element instanceof IJSNode) {
			List<IJSNode> children= ((IJSNode) element).getChildren();
			for (IJSNode node : children) {
				// Calling select on each child recurses through the whole subtree, so one matching
				// descendant at any depth keeps the element.
				if (select(viewer2, element, node)) {
					return include;
				}
			}
		}
		return !include;
	}
	
}
