/*
 * Extends the JFace browser hover so that link clicks inside it are intercepted. When the input is
 * a TypeScriptBrowserInformationControlInput, a quick fix link applies the matching proposal and
 * closes the hover. Any http or https link opens in the workbench external browser instead of
 * inside the hover. The size hint is widened by the input's extra image width. No presenter
 * control creator is given when the hover manager's canMoveIntoInformationControl is asking.
 */
package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.TypeScriptPlugin;

import java.net.URL;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TypeScriptBrowserInformationControl extends
		BrowserInformationControl {

	public TypeScriptBrowserInformationControl(Shell parent,
			String symbolicFontName, ToolBarManager toolBarManager) {
		super(parent, symbolicFontName, toolBarManager);
	}

	public TypeScriptBrowserInformationControl(Shell parent,
			String symbolicFontName, String statusFieldText) {
		super(parent, symbolicFontName, statusFieldText);
	}

	@Override
	protected void createContent(Composite parent) {
		super.createContent(parent);

		// The listener is registered after the base content has been built.
		addLocationListener(new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
				BrowserInformationControlInput input = getInput();
				String location = event.location;
				if (input instanceof TypeScriptBrowserInformationControlInput &&
						((TypeScriptBrowserInformationControlInput) input).canHandle(location)) {
					// Cancelling the navigation keeps the browser from trying to load the
					// quickfix: location.
					event.doit = false;
					// apply the selected quick fix
					ICompletionProposal proposal = ((TypeScriptBrowserInformationControlInput) input).getProposal(location);
					if (proposal != null) {
						try {
							// The proposal is applied with a null document. Any failure is logged
							// with its message and does not stop the hover from closing.
							proposal.apply(null);
						} catch (Exception e) {
							TypeScriptPlugin.getDefault().log("Failed to apply quick fix: {0}", e, new String[] { e.getMessage() });
						}
						// The hover closes only when a proposal was found; an unknown index leaves
						// it open and does nothing.
						dispose();
					}
				}
				
				// This check runs for every input, not only TypeScript inputs.
				if (location.startsWith("http://") || location.startsWith("https://")) {
					// switch links to a real browser
					event.doit = false;
					try {
						PlatformUI
							.getWorkbench()
							.getBrowserSupport()
							.getExternalBrowser()
							.openURL(new URL(location));
					} catch (Exception e) {
						TypeScriptPlugin.getDefault().log(e);
					}
				}
			}

			@Override
			public void changed(LocationEvent event) {
			}
		});
	}

	@Override
	public Point computeSizeHint() {
		Point res = super.computeSizeHint();
		if (getInput() instanceof TypeScriptBrowserInformationControlInput) {
			// For example, an input with at least one quick fix adds 20, so a 300-pixel-wide hint
			// becomes 320.
			res.x += ((TypeScriptBrowserInformationControlInput)getInput()).getAdditionalImageWidth();
		}
		return res;
	}
	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		/*
		 * No presenter control when asked by the hover manager's
		 * canMoveIntoInformationControl.
		 */
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			// The check looks at the current call stack, so the result depends on who calls, not
			// on the hover state.
			if ("canMoveIntoInformationControl".equals(element.getMethodName()) && "org.eclipse.jface.text.AbstractHoverInformationControlManager".equals(element.getClassName())) {
				return null;
			}
		}
		return super.getInformationPresenterControlCreator();
	}
}
