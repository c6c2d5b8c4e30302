package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A panel element which can be displayed as an element in the editor header
 * panel.
 */
public interface IPanelElement {

	public String getID();

	/**
	 * Supplies the editor and file that this panel acts on.
	 */
	void setInput(CodeEditor editor, IFile file);

	boolean isVisible();

	Control createControl(Composite parent);

	void setContainer(IPanelsContainer container);

	boolean supportsEditorPanel();

	/**
	 * Runs the panel's action directly, without its controls being clicked.
	 */
	void executeByHandler();

}
