package com.privavik.javascript.debug.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.mozilla.xpcom.jsdIScript;

public class JSTopLevelScript extends JSScript {	
	/**
	 * Children are ordered by base line, and null sorts last. Scripts with the same base line
	 * are ordered by identity hash code, so distinct scripts are kept apart.
	 */
	private SortedSet children = new TreeSet(new Comparator() {
		public int compare(Object o1, Object o2) {
			if (o1 == o2)
				return 0;
			if (o1 == null)
				return 1;
			if (o2 == null)
				return -1;
			JSScript script1 = (JSScript) o1;
			JSScript script2 = (JSScript) o2;
			int diff = script1.getBaseLineNumber() - script2.getBaseLineNumber();
			if (diff != 0)
				return diff;
			int h1 = System.identityHashCode(o1);
			int h2 = System.identityHashCode(o2);
			return h1 < h2 ? -1 : (h1 == h2 ? 0 : 1);
		}});
	
	protected JSTopLevelScript(JSDebugTarget target, jsdIScript script) {
		super(target, script, null);
	}
	
	public void addChild (JSScript child) {
		children.add(child);
	}
	
	public void removeChild(JSScript child) {
		children.remove(child);
	}
	
	public boolean hasChildren() {
		return !children.isEmpty();
	}
	
	public List getChildren() {
		return new ArrayList(children);
	}

	public int getLineStart() {
		return 0;
	}
	public int getLineTotal() {
		return -1;
	}
}
