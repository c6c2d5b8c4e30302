/*
 * Editor action with an id, a control it builds under a parent and returns later, and a visibility
 * test.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IContextualEditorAction {

	String getId();

	void createControl(Composite parent);

	Control getControl();

	boolean isVisible();

}
