/*
 * Base class for editor content that builds its SWT composite in createControl and keeps it in the
 * package-visible control field; dispose does nothing when that field is null or already disposed.
 */
package com.privavik.eclipse.code.ui.editor;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractTopEditorContent {

	Composite control;

	abstract void createControl(Composite parent);

	abstract int getTimeOut();

	protected void dispose() {
		if (control == null || control.isDisposed()) {
			return;
		}
		control.dispose();
	}

	public Composite getControl() {
		return control;
	}

}
