/*
 * Purchase-screen variant for when an evaluation is refused. The intro names the current user, the
 * delivery-log link is hidden, the title is colored red after the shared body is built, and the
 * "other options" prompt asks about a wrong account.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ViperCore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class EvaluationAlreadyUsedContentProvider extends
		AbstractPurchaseControlProvider {

	public EvaluationAlreadyUsedContentProvider(IStatus code) {
		super(code);
	}

	@Override
	protected String getTitle() {
		return "Evaluation Unavailable";
	}

	@Override
	protected String getIntroText() {
		return "An evaluation period is not available for account '"
				+ ViperCore.getDefault().getCurrentUserName()
				+ "'. This system was already used as part of an evaluation on another account. Purchase a license or contact us if you need assistance.";
	}

	@Override
	protected boolean showDeliveryLogLink() {
		return false;
	}

	@Override
	protected void createBody(Composite content) {
		super.createBody(content);
		// Runs after super.createBody so that the color is applied on top of the finished title.
		getTitleControl().setForeground(
				Display.getCurrent().getSystemColor(SWT.COLOR_RED));
	}

	/**
	 * Lower-cases only the message, so the argument must already be lower case: "expired" matches
	 * "License Expired". A null status gives false.
	 */
	protected boolean messageHas(String string) {
		if (message != null && message.getMessage().toLowerCase().contains(string)) {
			return true;
		}
		return false;
	}

	@Override
	protected String getOtherOptionsText() {
		return "Logged in to wrong account?";
	}

}
