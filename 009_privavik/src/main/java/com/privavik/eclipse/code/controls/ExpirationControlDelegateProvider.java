/*
 * Screen for coexistence mode: a paragraph naming the current product's title and a single button
 * that opens the license dialog. getButtons stores the created action in openLicenseAction, and
 * populateTabOrder uses it to find the matching button, so buttons must be built before the tab
 * order.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.common.util.PrivavikCoexistenceProduct;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.core.ui.action.UpdateLicenseActionDelegate;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExpirationControlDelegateProvider extends
		AbstractControlWithButtonBarProvider {

	private ContentAction openLicenseAction;

	@Override
	protected void createBody(final Composite content) {
		PrivavikCoexistenceProduct currentProduct = PrivavikCoexistenceProduct
				.getCurrentProduct();
		// MessageFormat replaces {0} with the title of the current coexistence product.
		String info = "Use the {0} license services to manage access to CodeMix when in coexistence mode."; //$NON-NLS-1$
		createParagraph(content, MessageFormat.format(info, currentProduct
				.getTitle()));
	}

	@Override
	protected ContentAction[] getButtons() {
		return new ContentAction[] { openLicenseAction = new ContentAction(
				"Open License Dialog", null) { //$NON-NLS-1$
							@Override
							public void execute() {
								// Falls back to the first workbench window's shell when no shell
								// is active, so the dialog always has a parent.
								Shell shell = PlatformUIUtil.getActiveShell();
								if (shell == null)
									shell = PlatformUI.getWorkbench()
											.getWorkbenchWindows()[0].getShell();
								UpdateLicenseActionDelegate.openLicenseDialog(shell);
							}
						} };
	}

	@Override
	protected String getTitle() {
		return "Access Denied";
	}

	@Override
	protected void populateTabOrder(List<Control> tabs) {
		// Finds the button that the button bar created for the stored action.
		tabs.add(getButton(openLicenseAction));
	}

}
