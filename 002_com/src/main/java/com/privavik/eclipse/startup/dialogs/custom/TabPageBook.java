package com.privavik.eclipse.startup.dialogs.custom;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The page area of the side tab folder: one page a tab, registered by key, of which one shows at a
 * time. Pages are created with getContaier() as their parent.
 */
public class TabPageBook {

	private final Composite container;
	private final StackLayout layout = new StackLayout();
	private final Map<Object, Control> pages = new HashMap<>();

	public TabPageBook(Composite parent, int style, FormToolkit toolkit) {
		container = toolkit.createComposite(parent, style);
		container.setLayout(layout);
	}

	public Composite getContaier() {
		return container;
	}

	public void registerPage(Object key, Control page) {
		pages.put(key, page);
	}

	public Control getPage(Object key) {
		return pages.get(key);
	}

	public Control getCurrentPage() {
		return layout.topControl;
	}

	public void showPage(Object key) {
		Control page = pages.get(key);
		if (page != null && !page.isDisposed()) {
			layout.topControl = page;
			container.layout(true, true);
		}
	}
}
