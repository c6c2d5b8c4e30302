/*
 * Purchase screen for expired access: it reuses the shared purchase layout, supplies its own title
 * and intro, and turns on the change-account link.
 */
package com.privavik.eclipse.code.controls;

import org.eclipse.core.runtime.IStatus;

public class BuyContentProvider extends AbstractPurchaseControlProvider {

	public BuyContentProvider(IStatus code) {
		super(code);
	}

	@Override
	protected String getTitle() {
		return "Time to Buy CodeMix!"; //$NON-NLS-1$
	}

	@Override
	protected String getIntroText() {
		return "Your access to CodeMix has expired. Pick up a license to keep using all that CodeMix has to offer!"; //$NON-NLS-1$
	}

	@Override
	protected boolean showChangeAccountLink() {
		return true;
	}

}
