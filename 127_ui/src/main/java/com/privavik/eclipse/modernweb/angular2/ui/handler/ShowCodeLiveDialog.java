/*
 * Shows a notice, centred on its parent shell, that switching CodeLive only takes full effect
 * after the Angular server restarts, with a "Don't show again" checkbox. open builds the shell,
 * lays out the controls, centres the shell and then blocks in an event loop until the shell is
 * disposed. Pressing OK stores the preference and disposes the shell, which ends that loop.
 * Closing the window any other way stores nothing.
 */
package com.privavik.eclipse.modernweb.angular2.ui.handler;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ShowCodeLiveDialog extends Dialog {

	private Shell shell;
	
	/**
	 * Read by the OK listener when the dialog closes.
	 */
	Button dontShow;

	public ShowCodeLiveDialog(Shell parent) {

		super(parent);
	}

	public void open() {
		Display display = getParent().getDisplay();
		shell = new Shell(getParent());
		shell.setText(getText());
		createContents(shell);
		shell.setText("CodeLive for Angular");
		shell.pack();

		Rectangle parentSize = getParent().getBounds();
		Rectangle mySize = shell.getBounds();

		int locationX, locationY;
		// Centres the shell on the parent. A parent at x=100 with width 800 and a 300-wide shell
		// gives (800-300)/2+100 = 350.
		locationX = (parentSize.width - mySize.width) / 2 + parentSize.x;
		locationY = (parentSize.height - mySize.height) / 2 + parentSize.y;

		shell.setLocation(new Point(locationX, locationY));
		shell.open();

		// open does not return until the shell is disposed, so callers wait here.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void createContents(final Shell parent) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginBottom = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		parent.setLayout(layout);
		GridData gridData = null;

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		panel.setLayout(gridLayout);
		panel.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalAlignment = SWT.BEGINNING;
		gridData.verticalAlignment = SWT.BEGINNING;
		Label text = new Label(panel, SWT.NONE);
		text.setText("When turning on and off CodeLive for Angular\nthe change will not take effect fully until you restart\nthe Angular server.");
		text.setLayoutData(gridData);

		gridData = new GridData();
		gridData.verticalIndent = 7;
		dontShow = new Button(panel, SWT.CHECK);
		dontShow.setText("Don't show again");
		dontShow.setLayoutData(gridData);
		dontShow.setSelection(false);
		dontShow.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				//intentionally empty
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				//intentionally empty
			}
		});

		Button acceptButton = new Button(panel, SWT.PUSH);
		acceptButton.setText("OK");
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.END;
		gridData.verticalIndent = 7;
		// Keeps the OK button at a fixed minimum width, right-aligned inside the panel.
		gridData.widthHint = 40;
		acceptButton.setLayoutData(gridData);
		acceptButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Stores the inverse of the checkbox under the plug-in's instance-scope node, so
				// true means show the notice again.
				InstanceScope.INSTANCE.getNode("com.privavik.eclipse.modernweb.angular2.ui").putBoolean("showCodeLiveDialog",!dontShow.getSelection());
				shell.dispose();
			}
		});
		parent.redraw();
	}

}
