/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.Checkable): an action shown as a check box. */
package com.jhlabs.app;

public interface Checkable {
	boolean isChecked();
}
