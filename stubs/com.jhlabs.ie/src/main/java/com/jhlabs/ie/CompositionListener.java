/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.CompositionListener): hears a composition's changes. */
package com.jhlabs.ie;

public interface CompositionListener {
	void imageChanged(CompositionEvent e);
}
