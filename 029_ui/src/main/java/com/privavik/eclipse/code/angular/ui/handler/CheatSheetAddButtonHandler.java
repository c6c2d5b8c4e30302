/*
 * Renders a cheat sheet item extension as a push button. The framework passes the attribute text
 * to handleAttribute, and createControl then builds a button that opens the parsed link through
 * PlatformUIUtil when pressed, so handleAttribute must run first.
 */
package com.privavik.eclipse.code.angular.ui.handler;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.cheatsheets.AbstractItemExtensionElement;

public class CheatSheetAddButtonHandler extends AbstractItemExtensionElement {

	private String buttonId;
	private String buttonLinkUrl;

	public CheatSheetAddButtonHandler(String attributeName) {
		super(attributeName);
	}

	@Override
	public void handleAttribute(String buttonIdAndUrl) {
		// Expects 'label::link': 'Docs::target' sets buttonId 'Docs' and buttonLinkUrl 'target',
		// any further '::' parts are dropped, and text without '::' makes the strs[1] read throw.
		String[] strs = buttonIdAndUrl.split("::");
		this.buttonId = strs[0];
		this.buttonLinkUrl = strs[1];
	}

	@Override
	public void createControl(Composite composite) {
		Button customButton = new Button(composite, SWT.NONE);
		customButton.setText(buttonId);

		customButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				PlatformUIUtil.openLink(buttonLinkUrl);
			}

		});
	}

	@Override
	public void dispose() {
	}

}
