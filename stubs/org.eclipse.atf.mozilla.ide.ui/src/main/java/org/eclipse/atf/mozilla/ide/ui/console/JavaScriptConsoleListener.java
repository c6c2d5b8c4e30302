// Stand-in for the Ajax tools' console listener (org.eclipse.atf.mozilla.ide.ui, served by no registry): hands each
// message of the Mozilla console service to a JavaScript console.
package org.eclipse.atf.mozilla.ide.ui.console;

import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.nsIConsoleListener;
import org.mozilla.xpcom.nsIConsoleMessage;
import org.mozilla.xpcom.nsISupports;

public class JavaScriptConsoleListener implements nsIConsoleListener {

	private final IJavaScriptConsole console;

	public JavaScriptConsoleListener(IJavaScriptConsole console) {
		this.console = console;
	}

	public void observe(nsIConsoleMessage message) {
		console.logConsoleMessage(message);
	}

	public nsISupports queryInterface(String iid) {
		return Mozilla.queryInterface(this, iid);
	}
}
