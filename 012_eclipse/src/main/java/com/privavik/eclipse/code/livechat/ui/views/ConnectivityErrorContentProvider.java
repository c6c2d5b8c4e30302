/*
 * Builds the panel shown when live chat can't connect. It centres a red disconnect icon, a
 * heading, a pointer to the Error Log and a "Try Again" button in one column. The button calls
 * back into the owning LiveChatView to retry the connection, and this panel adds no controls to
 * the tab order.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.controls.AbstractControlProvider;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ConnectivityErrorContentProvider extends AbstractControlProvider {

	/**
	 * Owning view, used only by the retry button.
	 */
	private LiveChatView view;

	public ConnectivityErrorContentProvider(LiveChatView view) {
		this.view = view;
	}

	@Override
	protected String getTitle() {
		// A null title means no title text is supplied for this panel.
		return null;
	}

	@Override
	protected void createBody(final Composite body) {
		((GridData) body.getLayoutData()).verticalAlignment = SWT.FILL;
		Composite c = new Composite(body, SWT.NONE);
		// The 10-pixel vertical spacing separates the icon, the two labels and the button.
		GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(c);
		// Grabbing both directions with centre alignment keeps the group in the middle of the body
		// as it resizes.
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(c);
		
		Label label = new Label(c, SWT.CENTER);
		label.setImage(WebIcon.lookupByID("flatgenuitec:debug-disconnect", true).createImage(IconColor.red, 32));
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(label);

		label = new UnstyledLabel(c, SWT.CENTER);
		label.setText("Live Chat Unavailable");
		label.setFont(UIHelper.getInstance().getSectionTitleFont());
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(label);

		label = new UnstyledLabel(c, SWT.CENTER);
		label.setText("Check the Error Log for details.");
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(label);

		Button button = new Button(c, SWT.PUSH);
		button.setText("Try Again");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The retry runs on the UI thread from the button event and leaves the rest of the
				// connection work to the view.
				view.connectToLiveChat();
			}
		});
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(button);
	}

	@Override
	protected void populateTabOrder(List<Control> controls) {
	}
	
	/**
	 * An SWT Label subclass; the empty checkSubclass override is what lets SWT accept the subclass
	 * instead of throwing. The private constructor means only this provider creates it.
	 */
	public static final class UnstyledLabel extends Label {
		private UnstyledLabel(Composite parent, int style) {
			super(parent, style);
		}
		@Override
		protected void checkSubclass() {
		}
	}
 
}
