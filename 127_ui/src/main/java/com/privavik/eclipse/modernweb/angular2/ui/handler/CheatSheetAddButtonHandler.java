package com.privavik.eclipse.modernweb.angular2.ui.handler;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.cheatsheets.AbstractItemExtensionElement;

/**
 * Handles attribute on an abstract element in a cheatsheet, which could be
 * used to add custom button to the cheatsheet pages. The attribute value holds
 * the button text and a url separated by "::"; pressing the button opens the
 * url.
 */
public class CheatSheetAddButtonHandler extends AbstractItemExtensionElement {

	private String buttonId;
	private String buttonLinkUrl;

	public CheatSheetAddButtonHandler(String attributeName) {
		super(attributeName);
	}

	/**
	 * The value must contain "::". The part before the first "::" becomes the button label, and
	 * the part after it (up to any further "::") becomes the link url.
	 */
	public void handleAttribute(String buttonIdAndUrl) {
		String[] strs = buttonIdAndUrl.split("::");
		buttonId = strs[0];
		buttonLinkUrl = strs[1];
	}

	/**
	 * Relies on handleAttribute having run first, since both the label and the url come from it.
	 */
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
		// this method is intentionally empty
	}

}
