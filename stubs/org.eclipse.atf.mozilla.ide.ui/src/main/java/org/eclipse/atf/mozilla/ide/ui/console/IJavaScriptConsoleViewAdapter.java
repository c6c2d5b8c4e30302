// Stand-in for the Ajax tools' adapter by which a browser editor hands its JavaScript console to the console view
// (org.eclipse.atf.mozilla.ide.ui, served by no registry).
package org.eclipse.atf.mozilla.ide.ui.console;

public interface IJavaScriptConsoleViewAdapter {

	IJavaScriptConsole getJavaScriptConsole();
}
