/*
 * Container that the panels here dispose once their link action has run.
 */
package com.privavik.eclipse.code.ui.editor.actions;

public interface IPanelsContainer {

	void dispose();

}
