package com.privavik.javascript.debug.ui.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.atf.mozilla.ide.ui.console.IJavaScriptConsole;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mozilla.xpcom.nsIConsoleMessage;
import org.eclipse.ui.part.Page;

/**
 * The JavaScript console of a Web 2.0 browser editor: one line per message of the browser's
 * console, newest last. Messages that arrive before the page is shown are kept and shown with it.
 */
public class ImprovedJavaScriptConsolePage extends Page implements IJavaScriptConsole {
	private final List messages = new ArrayList();
	private org.eclipse.swt.widgets.List list;

	public void createControl(Composite parent) {
		list = new org.eclipse.swt.widgets.List(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		for (Iterator i = messages.iterator(); i.hasNext();)
			list.add((String) i.next());
	}

	public Control getControl() {
		return list;
	}

	public void setFocus() {
		if (list != null)
			list.setFocus();
	}

	public void logConsoleMessage(nsIConsoleMessage message) {
		final String text = message.getMessage();
		messages.add(text);
		if (list != null && !list.isDisposed()) {
			Display display = list.getDisplay();
			display.asyncExec(new Runnable() {
				public void run() {
					if (!list.isDisposed())
						list.add(text);
				}
			});
		}
	}
}
