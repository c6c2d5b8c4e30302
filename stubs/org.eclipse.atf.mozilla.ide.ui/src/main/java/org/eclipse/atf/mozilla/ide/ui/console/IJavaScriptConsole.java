// Stand-in for the Ajax tools' JavaScript console (org.eclipse.atf.mozilla.ide.ui, served by no registry): a console
// page that shows the browser's console messages.
package org.eclipse.atf.mozilla.ide.ui.console;

import org.mozilla.xpcom.nsIConsoleMessage;

public interface IJavaScriptConsole {

	void logConsoleMessage(nsIConsoleMessage message);
}
