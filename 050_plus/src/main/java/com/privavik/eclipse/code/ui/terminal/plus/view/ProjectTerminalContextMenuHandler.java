package com.privavik.eclipse.code.ui.terminal.plus.view;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The context menu of a project page's terminals: open a new terminal, or remove the terminals
 * whose sessions are no longer running. One menu is made for the page and shared by its terminals.
 */
public class ProjectTerminalContextMenuHandler implements IAdaptable {

	private final TerminalProjectPage page;
	private Menu menu;

	public ProjectTerminalContextMenuHandler(TerminalProjectPage page) {
		this.page = page;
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
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null) {
				return null;
			}
			Shell shell = window.getShell();
			menu = new Menu(shell, SWT.POP_UP);
			addItem("New Terminal", page::startNewSession); //$NON-NLS-1$
			addItem("Remove Terminated Terminals", page::removeDisconnectedSessions); //$NON-NLS-1$
		}
		return menu;
	}

	private void addItem(String text, final Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
	}
}
