/*
 * Shows a small notice that CodeLive changes need a restart of the Angular server, with a 'Don't
 * show again' check box and an OK button. open builds the contents, centers the shell over the
 * parent and runs the event loop until the shell is disposed, so it returns only after the dialog
 * closes. Pressing OK stores the inverted check box state as the 'showCodeLiveDialog' preference
 * and then disposes the shell.
 */
package com.privavik.eclipse.code.angular.ui.handlers;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.Preferences;

public class ShowCodeLiveDialog extends Dialog {

    private Shell shell;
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
        Rectangle bounds = getParent().getBounds();
        Rectangle rect = shell.getBounds();
        // Centers on the parent: with parent x 100, parent width 800 and a packed width of 300, x
        // = 100 + (800 - 300) / 2 = 350; a dialog wider than its parent gets a negative offset.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        shell.setLocation(x, y);

        shell.open();
        // Blocks here, dispatching events, until OK or closing the window disposes the shell;
        // closing the window writes no preference.
        while(!shell.isDisposed()) {
            if(!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private void createContents(Shell parent) {
        GridData data;
        GridLayout grid = new GridLayout(1, false);
        grid.marginBottom = 10;
        grid.marginLeft = 10;
        grid.marginRight = 10;
        grid.marginTop = 10;
        parent.setLayout(grid);

        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout());
        panel.setLayoutData(data);

        data = new GridData();
        data.horizontalAlignment = GridData.BEGINNING;
        data.verticalAlignment = GridData.BEGINNING;
        Label text = new Label(panel, SWT.NONE);
        text.setText("When turning on and off CodeLive for Angular\n" + 
                "the change will not take effect fully until you restart\n" +
                "the Angular server.");
        text.setLayoutData(data);

        data = new GridData();
        data.verticalIndent = 7;
        // Kept as a field so the OK listener can read its state after the user toggles it.
        dontShow = new Button(panel, SWT.CHECK);
        dontShow.setText("Don't show again");
        dontShow.setLayoutData(data);
        dontShow.setSelection(false);
        dontShow.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event) {
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
            }
            
        });
        
        Button acceptButton = new Button(panel, SWT.PUSH);
        acceptButton.setText("OK");
        data = new GridData();
        data.horizontalAlignment = GridData.END;
        data.verticalIndent = 7;
        data.widthHint = 40;
        acceptButton.setLayoutData(data);
        acceptButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ((Preferences)InstanceScope.INSTANCE.getNode("com.privavik.eclipse.modernweb.angular2.ui"))
                .putBoolean("showCodeLiveDialog", !dontShow.getSelection());
                shell.dispose();
            }
        });

        parent.redraw();
    }
}
