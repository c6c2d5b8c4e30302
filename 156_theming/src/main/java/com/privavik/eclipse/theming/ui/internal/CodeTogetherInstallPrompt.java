/*
 * Shows a modal message dialog saying a plugin is not installed, with an install button and a
 * cancel button when installation is possible, or a single OK button otherwise. createDialogArea
 * stacks a logo, a wrapping link text and a checkbox. Clicking the link opens a web page in the
 * external browser. The checkbox state is copied into a field on each toggle, so a caller reads
 * isStopShowingCodeTogetherActions after open returns, next to the index of the pressed button.
 */
package com.privavik.eclipse.theming.ui.internal;

import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CodeTogetherInstallPrompt extends MessageDialog {
    boolean canInstall;
    /**
     * Mirrors the checkbox and stays false unless the user ticks it.
     */
    boolean stopShowingCodeTogetherActions;
    /**
     * Null when built through the two-argument constructor, in which case createDialogArea picks a
     * default text by canInstall; <a> tags in it mark the clickable span.
     */
    private String descriptionMessage;

    public CodeTogetherInstallPrompt(Shell parentShell, boolean canInstall,
            String title, String customMessage) {
        // Passes an empty message and the NONE image so the superclass draws no text or icon of
        // its own; default button index 0 is the install button when canInstall is true, or OK
        // otherwise.
        super(parentShell, title, null, "", NONE, 0,
                canInstall ? new String[] { "Install CodeTogether", "Cancel" }
                        : new String[] { "OK" });
        this.canInstall = canInstall;
        this.descriptionMessage = customMessage;
    }

    public CodeTogetherInstallPrompt(Shell parentShell, boolean canInstall) {
        super(parentShell, "CodeTogether Is Not Installed", null, "", NONE,
                0, canInstall ? new String[] { "Install CodeTogether", "Cancel" }
                        : new String[] { "OK" });
        this.canInstall = canInstall;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().extendedMargins(5, 0, 0, 0)
                .applyTo(composite);

        Image ctImage = ThemingActivator.getDefault()
                .getImageDescriptor("images/codetogether-logo.png")
                .createImage();

        Label imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setImage(ctImage);
        // The image is created here rather than taken from the registry, so it is disposed
        // together with the label to release its native resource when the dialog closes.
        imageLabel.addDisposeListener(e -> ctImage.dispose());
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
                .applyTo(imageLabel);

        // The chosen default is stored back into the field, so a dialog area built again reuses
        // it.
        if (descriptionMessage == null) {
            if (canInstall) {
                descriptionMessage = "CodeTogether is not installed in this IDE. To securely start coding live with your team, click \"Install CodeTogether\". <a>Learn more</a>";
            } else {
                descriptionMessage = "CodeTogether is not installed in this IDE. To securely start coding live with your team, ask your Secure Delivery Center administrator to add CodeTogether to this this IDE package. <a>Learn more about CodeTogether</a>";
            }
        }
        Link description = new Link(composite, SWT.WRAP | SWT.NO_FOCUS);
        description.setText(descriptionMessage);

        // Fires for a click on any <a> span in the text; every span opens the same page, and a
        // failure to open the browser is ignored.
        description.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    PlatformUI.getWorkbench().getBrowserSupport()
                            .getExternalBrowser().openURL(
                                    new URL("https://www.codetogether.com/?utm_source=devstyle&utm_medium=inproduct&utm_campaign=dsctsta"));
                } catch (Exception ex) {
                }
            }
        });

        // A width hint of 400 pixels makes the wrapping Link break its lines at that width; SWT.DEFAULT
        // lets the height be computed.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(400, SWT.DEFAULT)
                .applyTo(description);

        final Button stopAskingCheck = new Button(composite, SWT.CHECK);
        stopAskingCheck.setText("Stop showing CodeTogether actions");

        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(0, 10)
                .applyTo(stopAskingCheck);
        // Tracks each toggle so the value is still readable after the widgets are disposed on
        // close.
        stopAskingCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                stopShowingCodeTogetherActions = stopAskingCheck.getSelection();
            }
        });

        return composite;
    }

    public boolean isStopShowingCodeTogetherActions() {
        return stopShowingCodeTogetherActions;
    }
}
