/* Stand-in for the JH Labs image editor engine (com.jhlabs.util.Memento): a saved state that can be put back. */
package com.jhlabs.util;

public interface Memento {
	void restore();
}
