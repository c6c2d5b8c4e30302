/*
 * Appears for .go files when no existing Go root can be found, the opposite of the modules panel's
 * test. Its Open Page link opens the Go download page in the external browser. The system property
 * codemix.go.panel.always forces it visible for any file, and the handler entry does nothing.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.languages.GoLanguageUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class InstallGoRuntimeElement extends AbstractGenericPanel {

	/**
	 * Read once when the class loads; Boolean.getBoolean is true only when the property equals
	 * "true", ignoring case.
	 */
	private static final boolean ALWAYS_SHOW = Boolean.getBoolean("codemix.go.panel.always"); //$NON-NLS-1$

	public InstallGoRuntimeElement() {
		super("Install Go Runtime", "install-go-runtime");
	}

	@Override
	public boolean isVisible() {
		if (ALWAYS_SHOW) {
			return true;
		}

		if (file == null || file.getFileExtension() == null || !file.getFileExtension().toLowerCase().equals("go")) { //$NON-NLS-1$
			return false;
		}

		try {
			File goRootPath = GoLanguageUtil.getGoRoot().get(5, TimeUnit.SECONDS);

			// A missing or non-existent root means no usable runtime, so the panel shows; a
			// configured path to a deleted directory, for example, still shows it.
			if (goRootPath == null || !goRootPath.exists()) {
				return true;
			}
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}

		return false;
	}

	@Override
	public void executeByHandler() {

	}

	@Override
	protected void inputChanged() {
		// do nothing
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(mainComposite, WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), //$NON-NLS-1$
				"Open Page", "The GO Programming Language", () -> { //$NON-NLS-1$
					IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
					// Browser errors are logged inside the callback, so the click never throws.
					try {
						IWebBrowser browser = support.getExternalBrowser();
						browser.openURL(new URL("https://golang.org/dl/")); //$NON-NLS-1$
					} catch (Exception e) {
						CodeUI.getDefault().log(e);
					}
				});
	}

	@Override
	protected String getIconID() {
		return "fontawesome:download";
	}

}
