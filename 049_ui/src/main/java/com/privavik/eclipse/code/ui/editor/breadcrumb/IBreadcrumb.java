package com.privavik.eclipse.code.ui.editor.breadcrumb;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** The breadcrumb bar shown above a code editor. */
public interface IBreadcrumb {

	/** Whether {@link #createContent(Composite)} has been called and the content is not disposed. */
	boolean hasContent();

	Control createContent(Composite parent);

	void setInput(Object input);

	void show();

	void hide();

	void dispose();
}
