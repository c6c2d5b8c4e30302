package com.privavik.eclipse.tutorial.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The context menu of the tutorial step text: copy the selected text, or select all of it.
 */
public class TutorialContextMenuHandler implements IAdaptable {

	private final StyledText text;
	private Menu menu;

	public TutorialContextMenuHandler(StyledText text) {
		this.text = text;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == Menu.class) {
			return adapter.cast(getMenu());
		}
		return null;
	}

	private Menu getMenu() {
		if (menu == null || menu.isDisposed()) {
			menu = new Menu(text);
			MenuItem copy = addItem("Copy", () -> text.copy()); //$NON-NLS-1$
			addItem("Select All", () -> text.selectAll()); //$NON-NLS-1$
			menu.addListener(SWT.Show, e -> copy.setEnabled(text.getSelectionCount() > 0));
		}
		return menu;
	}

	private MenuItem addItem(String label, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(label);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		return item;
	}

	public void dispose() {
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
	}
}
