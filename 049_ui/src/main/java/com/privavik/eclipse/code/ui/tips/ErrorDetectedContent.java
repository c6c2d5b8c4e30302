/*
 * Builds the body of a titled popup that reports a possible runtime anomaly, with a "Don't show
 * again" checkbox and a link that opens a live chat view. The checkbox only records its state in a
 * field. That state is saved to PopupService when the popup's shell is disposed, so the choice
 * takes effect however the popup closes. The link tries to open the view in the active page, logs
 * a PartInitException if that fails, and then acknowledges and closes the popup either way.
 */
package com.privavik.eclipse.code.ui.tips;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;
import com.privavik.eclipse.intro.popups.service.PopupService;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ErrorDetectedContent extends TitledContent {

	private Button dontShowAgainButton;

	/**
	 * Written by the checkbox listener and read only when the shell is disposed.
	 */
	protected boolean dontShowAgain;

	public ErrorDetectedContent() {
		super("Just Checking In!");
	}

	@Override
	protected void createBody(UIHelper helper, Composite parent, int width) {

		Label descriptionLabel = new Label(parent, SWT.NONE | SWT.WRAP);
		descriptionLabel.setText("How's it going with CodeMix? A possible " + "anomaly has been detected in the CodeMix runtime.  "
				+ "No doubt all is running well, but if you do need " + "assistance, help is a click away!");
		descriptionLabel.setFont(helper.getSmallFont());
		// The width hint with a default height makes the label wrap at the popup's width instead
		// of growing wider.
		GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);

		Composite linksComp = new Composite(parent, SWT.NONE);
		// Two columns keep the checkbox on the left and the link on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(8, 0).margins(0, 0).applyTo(linksComp);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(linksComp);

		dontShowAgainButton = new Button(linksComp, SWT.CHECK);
		dontShowAgainButton.setFont(helper.getSmallFont());
		dontShowAgainButton.setText("Don't show again");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(dontShowAgainButton);
		dontShowAgainButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dontShowAgain = dontShowAgainButton.getSelection();
			}
		});

		Link link = new Link(linksComp, SWT.NO_FOCUS);
		link.setFont(helper.getSmallFont());
		link.setText("<a>Open Live Chat</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView");
				} catch (PartInitException e) {
					CodeUI.getDefault().log(e);
				}
				// This sits after the try block, so the popup is closed whether or not the view
				// opened.
				popupCallback.acknowledgeAndClose();
			}
		});
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(link);

		// The listener is on the shell, so the choice is saved on any close path, including
		// acknowledgeAndClose from the link.
		parent.getShell().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (dontShowAgain) {
					// The choice is stored only when the box is checked at dispose time; leaving
					// it unchecked writes nothing.
					PopupService.getInstance().dontShowAgain("codemix.error.detected");
				}

			}
		});
	}
}
