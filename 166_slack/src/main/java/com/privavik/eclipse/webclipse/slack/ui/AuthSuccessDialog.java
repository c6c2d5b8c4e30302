/*
 * Shows a modal confirmation that the Slack connection is ready. It has a logo, a heading, a
 * message, an animated how-to GIF and a "Got it!" button that closes it. Open builds the content
 * into a new shell, sizes it, centers it over the parent, and then runs a nested event loop. That
 * loop blocks the caller until the shell is disposed. Colors and fonts come from AdaptStyle, which
 * keeps every area white.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.Activator;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AuthSuccessDialog extends Dialog {
    
    private String WELCOME_TEXT = "All Set!";
    private String GET_STARTED_TEXT = "Congratulations! You are ready to begin sharing code via Slack.";
    private ImageLoader loader;
    private Canvas canvas;

    public AuthSuccessDialog(Shell parent) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }

    public void open() {
        Display display = getParent().getDisplay();
        Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
        shell.setText(getText());
        createContents(shell);
        shell.pack();
        Rectangle bounds = getParent().getBounds();
        Rectangle rect = shell.getBounds();
        // Centers the dialog over the parent: with a parent at x 100 and width 800 and a dialog
        // width of 400, x becomes 100 + 200 = 300. The same rule gives y.
        int x = bounds.x + (bounds.width - rect.width) / 2;
        int y = bounds.y + (bounds.height - rect.height) / 2;
        shell.setLocation(x, y);
        shell.open();
        shell.forceFocus();
        // Keeps the caller inside open until the "Got it!" button or the window trim closes the
        // shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }    
    
    private void createContents(final Shell parent) {
        // The grid uses two columns; the heading, message and animation each span both columns so
        // they sit centered below the logo area.
        GridLayout grid = new GridLayout(2, false);
        grid.marginBottom = 10;
        grid.marginLeft = 10;
        grid.marginRight = 10;
        grid.marginTop = 10;
        parent.setLayout(grid);
        AdaptStyle.setBackground(parent);

        // This GridData is only used for the icon label; the variable is reassigned to fresh
        // instances further down.
        GridData data = new GridData();
        Composite imageComp = new Composite(parent, SWT.NONE);
        imageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        imageComp.setLayout(new GridLayout(2, false));
        AdaptStyle.setBackground(imageComp);

        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        Label iconLabel = new Label(imageComp, SWT.CENTER);
        iconLabel.setLayoutData(data);
        AdaptStyle.setBackground(iconLabel);
        iconLabel.setImage(Activator.getDefault().getSlackLogo());

        Label welcomeLabel = new Label(parent, SWT.CENTER);
        welcomeLabel.setText(WELCOME_TEXT);
        AdaptStyle.setBackground(welcomeLabel);
        AdaptStyle.setHeaderFont(welcomeLabel, parent);
        data = new GridData();
        data.horizontalAlignment = GridData.CENTER;
        data.horizontalSpan = 2;
        welcomeLabel.setLayoutData(data);
        
        Label getStartedLabel = new Label(parent, SWT.CENTER);
        getStartedLabel.setText(GET_STARTED_TEXT);
        AdaptStyle.setBackground(getStartedLabel);
        data = new GridData();
        data.horizontalAlignment = GridData.CENTER;
        data.horizontalSpan = 2;
        getStartedLabel.setLayoutData(data);

        loader = new ImageLoader();
        try {
            // Bundle.getEntry returns null for a missing entry, so a missing GIF fails inside this
            // try as well. Any load failure becomes an IllegalStateException, and the dialog is
            // not built.
            try (InputStream in = Activator.getDefault().getBundle().getEntry("icons/howto-short.gif").openStream()) {
                loader.load(in);
            }
        } catch (Exception e) {
            // some standard failure to get the images
            throw new IllegalStateException("Can not access expected images", e);
        }
        // The canvas reports the GIF's logical screen size, so the layout gives it exactly the
        // animation's area.
        canvas = new AnimatedImage(parent, loader);
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        gridData.horizontalSpan = 2;
        canvas.setLayoutData(gridData);
        // Matches the canvas to the white dialog, because the animation fills its
        // background-disposal frames with the canvas background.
        canvas.setBackground(AdaptStyle.getWhite());


        Composite buttons = new Composite(parent, SWT.NONE);
        AdaptStyle.setBackground(buttons);
        data = new GridData();
        data.horizontalAlignment = GridData.CENTER;
        data.verticalAlignment = GridData.CENTER;
        buttons.setLayout(new GridLayout());
        buttons.setLayoutData(data);

        Button okButton = new Button(buttons, SWT.PUSH);
        AdaptStyle.setBackground(okButton);
        okButton.setText("Got it!");
        data = new GridData();
        data.horizontalSpan = 1;
        data.verticalSpan = 10;
        okButton.setLayoutData(data);

        okButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Closing the shell disposes it, which ends the nested loop in open.
                parent.close();
            }});
    }
}
